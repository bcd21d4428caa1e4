package evvirel.videodelay.domain

/** A colour, each channel 0 to 1. */
data class RGBA(val red: Double, val green: Double, val blue: Double, val alpha: Double = 1.0)

/** The app's colours. Text colours keep readable contrast on the surfaces they sit on. */
data class Palette(
    /** Fills that carry white text, and accented text. */
    val accent: RGBA,
    val accentMuted: RGBA,
    /** Text and symbols on glass and panels. */
    val onGlass: RGBA,
    val onGlassSecondary: RGBA,
    val window: RGBA,
    val panel: RGBA,
    val popover: RGBA,
    /** Behind the video. */
    val canvas: RGBA,
    val hairline: RGBA,
    val record: RGBA,
    val success: RGBA,
    val successMuted: RGBA,
    val warning: RGBA,
    /** The opaque control fill; its red channel tells a dark palette from a light one. */
    val solidControl: RGBA,
    val glassTint: RGBA,
    val grid: RGBA,
    /** The guide colours, chosen by a guide's colour index. */
    val guides: List<RGBA>,
    val keyMoment: RGBA,
    val arrowImpact: RGBA,
    val skeleton: RGBA,
) {
    /** The guide colour for [index], wrapping around the list. */
    fun guideColor(index: Long): RGBA = guides[Math.floorMod(index, guides.size.toLong()).toInt()]

    /**
     * Same wrapping as the Long form. With six guide colours, 7 gives index 1 and -1 gives index
     * 5, the last. An empty guides list makes floorMod throw ArithmeticException.
     */
    fun guideColor(index: Int): RGBA = guideColor(index.toLong())

    companion object {
        /** Drawn over video, so the same on both palettes. */
        private val guideColors = listOf(
            RGBA(1.0, 0.84, 0.0),
            RGBA(1.0, 0.27, 0.23),
            RGBA(0.2, 0.84, 0.29),
            RGBA(0.35, 0.78, 0.98),
            RGBA(0.75, 0.35, 0.95),
            RGBA(1.0, 1.0, 1.0),
        )

        // Public; the light palette is private and reached only through resolved. canvas is black
        // on both palettes, since it sits behind the video.
        val dark = Palette(
            accent = RGBA(0.10, 0.50, 0.95),
            accentMuted = RGBA(0.10, 0.50, 0.95, 0.30),
            onGlass = RGBA(1.0, 1.0, 1.0),
            onGlassSecondary = RGBA(0.92, 0.92, 0.96, 0.62),
            window = RGBA(0.07, 0.07, 0.08),
            panel = RGBA(0.11, 0.11, 0.12),
            popover = RGBA(0.16, 0.16, 0.18),
            canvas = RGBA(0.0, 0.0, 0.0),
            hairline = RGBA(1.0, 1.0, 1.0, 0.14),
            record = RGBA(0.92, 0.20, 0.18),
            success = RGBA(0.13, 0.55, 0.28),
            successMuted = RGBA(0.13, 0.55, 0.28, 0.30),
            warning = RGBA(1.0, 0.70, 0.15),
            solidControl = RGBA(0.11, 0.11, 0.12),
            glassTint = RGBA(0.0, 0.0, 0.0, 0.10),
            grid = RGBA(1.0, 1.0, 1.0),
            guides = guideColors,
            keyMoment = RGBA(1.0, 0.62, 0.04),
            arrowImpact = RGBA(1.0, 0.80, 0.0),
            skeleton = RGBA(0.2, 0.9, 0.6),
        )

        // solidControl's red channel is 0.96 here against 0.11 in dark. Keep the two far apart,
        // since that channel tells the palettes apart.
        private val light = Palette(
            accent = RGBA(0.0, 0.44, 0.86),
            accentMuted = RGBA(0.0, 0.44, 0.86, 0.18),
            onGlass = RGBA(0.0, 0.0, 0.0, 0.88),
            onGlassSecondary = RGBA(0.24, 0.24, 0.26, 0.70),
            window = RGBA(0.95, 0.95, 0.97),
            panel = RGBA(1.0, 1.0, 1.0),
            popover = RGBA(1.0, 1.0, 1.0),
            canvas = RGBA(0.0, 0.0, 0.0),
            hairline = RGBA(0.0, 0.0, 0.0, 0.12),
            record = RGBA(0.84, 0.16, 0.14),
            success = RGBA(0.10, 0.50, 0.24),
            successMuted = RGBA(0.10, 0.50, 0.24, 0.18),
            warning = RGBA(0.72, 0.45, 0.0),
            solidControl = RGBA(0.96, 0.96, 0.97),
            glassTint = RGBA(1.0, 1.0, 1.0, 0.25),
            grid = RGBA(1.0, 1.0, 1.0),
            guides = guideColors,
            keyMoment = RGBA(0.90, 0.50, 0.0),
            arrowImpact = RGBA(0.80, 0.60, 0.0),
            skeleton = RGBA(0.2, 0.9, 0.6),
        )

        /** The dark palette when [dark], else the light one. */
        fun resolved(dark: Boolean): Palette = if (dark) this.dark else light
    }
}

/** Names of the app's languages. */
object AppLanguage {
    /**
     * Used only when no native name is given; any other code falls through to the code itself, so
     * "de" stays "de".
     */
    private val builtIn = mapOf(
        "en" to "English",
        "fr" to "Français",
    )

    /** [native] when known, else the built-in name for [code], else [code] itself. */
    fun name(code: String, native: String?): String = native ?: builtIn[code] ?: code
}
