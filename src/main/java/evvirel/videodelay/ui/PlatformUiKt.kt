@file:JvmName("PlatformUiKt")

package evvirel.videodelay.ui

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * There is no default value, so reading this without a provider throws.
 */
val LocalPlatform = staticCompositionLocalOf<PlatformUi> {
    error("no PlatformUi provided")
}

/** The platform local under its lowercase name. */
@get:JvmName("lowercaseLocalPlatform")
val localPlatform get() = LocalPlatform
