package evvirel.videodelay.domain

/** A snapshot of the capture session, published by the capture facade. */
data class SessionState(
    val activity: Activity = Activity.framing,
    val mode: Mode = Mode.live,
    val permission: CameraPermission = CameraPermission.undetermined,
    val recording: RecordingState = RecordingState.idle,
    val failure: PipelineFailure? = null,
    /** The technical detail of the last failed take, shown on request. */
    val failureDetail: String? = null,
    /** Takes still being written in the background. */
    val savesInFlight: List<TakeID> = emptyList(),
    val camera: CameraFacing = CameraFacing.back,
    val lenses: CameraLenses = CameraLenses(),
    val zoom: Double = 1.0,
    val baseProfile: CaptureProfile = CaptureProfile(),
    val takeQuality: VideoQuality = VideoQuality.hd1080,
    val delayedQuality: VideoQuality = VideoQuality.hd1080,
    /** The qualities the current camera can film. */
    val supportedQualities: Set<VideoQuality> = VideoQuality.allCases.toSet(),
    val rateChoices: List<FrameRate> = FrameRate.allCases,
    /** The delay the dial asks for. */
    val requestedDelay: TickSpan = TickSpan.seconds(2L),
    /** The longest delay the buffer allows now, at most [maximumDelay]. */
    val longestDelay: TickSpan = maximumDelay,
    val rung: Rung = Rung.full,
    val canRecord: Boolean = false,
    val canDrawSkeleton: Boolean = false,
    val canAutoRecord: Boolean = false,
    val canArmAutoRecord: Boolean = false,
    val autoRecordArmed: Boolean = false,
    val isForeground: Boolean = true,
) {
    /** The qualities of [available] the current camera can film, in [available]'s order. */
    fun qualityChoices(available: List<VideoQuality>): List<VideoQuality> =
        available.filter { it in supportedQualities }

    /**
     * The default requestedDelay of 2 seconds lies between these bounds, and the default
     * longestDelay equals maximumDelay.
     */
    companion object {
        /** The shortest delay, in whole seconds. */
        val minimumDelay: TickSpan = TickSpan.seconds(1L)

        /** The longest delay, in whole seconds. */
        val maximumDelay: TickSpan = TickSpan.seconds(30L)
    }
}

/** What the capture screen shows. */
enum class Activity { framing, delayed, recording }

/** Whether the picture is live or delayed. */
enum class Mode { live, delayed }

enum class CameraPermission { undetermined, granted, denied }

enum class CameraFacing { front, back }

/** The camera's zoom range and the lens stops offered as buttons. */
data class CameraLenses(
    val stops: List<Double> = listOf(1.0),
    val minimumZoom: Double = 1.0,
    val maximumZoom: Double = 1.0,
) {
    /** Whether a pinch can change the zoom. */
    val isZoomable: Boolean
        get() = maximumZoom > minimumZoom

    /** The stop highlighted for [zoom]: the largest stop not above it, else the smallest stop. */
    fun activeStop(zoom: Double): Double {
        // stops may come in any order; they are sorted on each call.
        val sorted = stops.sorted()
        // The 1e-9 slack lets a zoom computed as 1.9999999999 still highlight stop 2. Below every
        // stop the smallest is highlighted, and with no stops the zoom itself comes back. Example:
        // stops [2, 0.5, 1] give 1 for zoom 1.5 and 0.5 for zoom 0.3.
        return sorted.lastOrNull { it <= zoom + 1e-9 } ?: sorted.firstOrNull() ?: zoom
    }

    /** [zoom] limited to the lenses' range. */
    fun clamp(zoom: Double): Double = zoom.coerceIn(minimumZoom, maximumZoom)

    companion object {
        /** [zoom] rounded to tenths. */
        fun tenths(zoom: Double): Double = swiftRounded(zoom * 10) / 10
    }
}

/** The format the camera films in. */
data class CaptureProfile(
    val height: Long = 1080L,
    val framesPerSecond: Long = 30L,
    /** Bits per second. */
    val bitrate: Long = 10_000_000L,
)

enum class VideoQuality(val height: Long) {
    hd720(720L),
    hd1080(1080L),
    uhd2160(2160L);

    /** The resolution number, e.g. "1080"; the unit is a separate catalogue key. */
    val label: String
        get() = height.toString()

    companion object {
        val allCases: List<VideoQuality> = entries.toList()
    }
}

/**
 * rawValue is frames per second, and fromRaw matches on it exactly.
 */
enum class FrameRate(val rawValue: Long) {
    fps24(24L),
    fps30(30L),
    fps60(60L);

    companion object {
        val allCases: List<FrameRate> = entries.toList()

        /**
         * Null for any rate not listed, such as 25 or 120.
         */
        fun fromRaw(framesPerSecond: Long): FrameRate? = allCases.firstOrNull { it.rawValue == framesPerSecond }
    }
}

/** Transient notices for the status banner. */
enum class Announcement {
    savedWithoutLayers,
    recordUnavailableInLive,
    bufferStillFilling,
    thermalCritical,
    autoRecordDisarmedByHeat,
    autoRecordTakeTooLong,
    backgroundSaveFailed,
}

/**
 * Cases compare by value, so two captureFailed with the same detail are equal.
 */
sealed interface PipelineFailure {
    data object noHardwareEncoder : PipelineFailure
    data object noCamera : PipelineFailure
    data object formatUnavailable : PipelineFailure
    data class encoderFailed(val detail: String) : PipelineFailure
    data class captureFailed(val detail: String) : PipelineFailure
}

/** The pipeline's telemetry, for the banner and the diagnostics. */
data class PipelineSnapshot(
    val readiness: Readiness = Readiness.ready,
    val pose: PoseCounters = PoseCounters(),
    val bufferedSeconds: Double = 0.0,
    val bufferedBytes: Long = 0L,
    val framesEncoded: Long = 0L,
    val framesDropped: Long = 0L,
    val resyncs: Long = 0L,
    val thermal: ThermalLevel = ThermalLevel.nominal,
)

sealed interface Readiness {
    data class filling(val secondsRemaining: Double) : Readiness
    data object stalled : Readiness
    data object ready : Readiness
}

data class PoseCounters(
    val isOn: Boolean = false,
    val isDetecting: Boolean = false,
)

/**
 * Declared from coolest to hottest, so comparing levels through the enum's ordinal follows heat
 * order.
 */
enum class ThermalLevel { nominal, fair, serious, critical }

/** The step of the quality ladder the session has come down to under heat or load. */
enum class Rung { full, reduced, minimal }
