package evvirel.videodelay.ui

import androidx.compose.runtime.Immutable
import evvirel.videodelay.domain.Palette

/**
 * Style the app reads: a palette plus the transparency and contrast flags,
 * with a fallback value.
 */
@Immutable
data class Style(
    val palette: Palette,
    val reduceTransparency: Boolean,
    val increaseContrast: Boolean,
) {
    companion object {
        /**
         * Used when no other style is available: dark palette with both accessibility flags off.
         */
        val fallback: Style =
            Style(
                palette = Palette.dark,
                reduceTransparency = false,
                increaseContrast = false,
            )
    }
}
