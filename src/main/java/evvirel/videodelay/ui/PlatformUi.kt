package evvirel.videodelay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect

/**
 * The platform's Compose UI hooks, provided through [LocalPlatform].
 */
interface PlatformUi {
    /**
     * The live video surface, drawn in [modifier]. [onRect] receives its bounds.
     */
    @Composable
    fun VideoSurface(
        modifier: Modifier,
        onRect: (Rect) -> Unit,
    )

    /** Keep the screen awake while [active] is true. */
    @Composable
    fun KeepScreenOn(active: Boolean)

    /** System back navigation. */
    @Composable
    fun BackHandler(
        enabled: Boolean,
        onBack: () -> Unit,
    )

    /** Whether the platform accessibility "increase contrast" setting is on. */
    @Composable
    fun increasedContrast(): Boolean

    /** Opens the app's settings page; `null` where the platform has none. */
    val openAppSettings: (() -> Unit)?
        get() = null

    /**
     * The platform's "app version" label.
     */
    val versionLabel: String

    /** A key that changes with the UI locales; [Unit] by default. */
    @Composable
    fun localesKey(): Any = Unit

    /** Single-video picker; `null` where the platform has none. */
    val pickVideo: (((String?) -> Unit) -> Unit)?
        get() = null

    /** Shares a link, where the platform supports it. */
    val share: ((String) -> Unit)?
        get() = null

    /** Opens a URL in the platform's browser; `null` where there is none. */
    val openLink: ((String) -> Unit)?
        get() = null

    /** Opens the EvviRel app, where the platform supports it. */
    val openEvviRel: (() -> Unit)?
        get() = null

    /** Opens the app's store listing so the user can rate it, where the platform supports that. */
    val rateApp: (() -> Unit)?
        get() = null

    /**
     * The platform QR scanner, or `null` where there is none.
     */
    val codeScanner: CodeScanner?
        get() = null
}

/**
 * There is no default value, so reading this without a provider throws.
 */
val LocalPlatform = staticCompositionLocalOf<PlatformUi> {
    error("no PlatformUi provided")
}
