package evvirel.videodelay.ui.localization

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Static local: a new Localizer recomposes the whole subtree that reads it.
 */
val LocalStrings = staticCompositionLocalOf<Localizer> {
    // Reading it outside a provider throws instead of falling back to a default.
    error("no Localizer provided")
}

/** The strings local under its lowercase name. */
@get:JvmName("getLowercaseLocalStrings")
val localStrings get() = LocalStrings
