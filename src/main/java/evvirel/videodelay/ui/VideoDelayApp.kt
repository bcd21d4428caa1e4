package evvirel.videodelay.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * UI entry point. Provides the platform, builds the theme and the resolved strings
 * provider, applies the keep-screen-on setting and hosts the root screen.
 */
@Composable
fun VideoDelayApp(container: AppContainerApi, platform: PlatformUi) {
    // The platform is provided outermost so everything below, including the theme and the root
    // screen, can read it.
    CompositionLocalProvider(LocalPlatform provides platform) {
        val dark = isSystemInDarkTheme()
        val contrast = platform.increasedContrast()
        // Both remaining style flags follow the platform's increased-contrast setting.
        val style = remember(dark, contrast) {
            // Rebuilt only when dark mode or contrast changes, so recomposition keeps the same
            // style instance otherwise.
            Style(Palette.resolved(dark), contrast, contrast)
        }
        val localesKey = platform.localesKey()
        val languageChoice by container.languageChoice.collectAsState()
        // Keyed on the locale preference (so a live system change re-resolves the string
        // provider even while an override is active) and on the override itself (so a
        // change applies app-wide instantly).
        val strings = remember(container, localesKey, languageChoice) {
            container.languages.localizer(languageChoice)
        }
        val keepOn by container.keepScreenOn.collectAsState()
        // Called on every recomposition with the latest setting, so toggling it takes effect
        // without a restart.
        platform.KeepScreenOn(keepOn)
        AppTheme(style = style, dark = dark) {
            // Strings are provided inside the theme so every screen under the root resolves text
            // through this provider.
            CompositionLocalProvider(LocalStrings provides strings) {
                RootScreen(container)
            }
        }
    }
}
