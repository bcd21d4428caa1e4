package evvirel.videodelay.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Adaptive window-size class via width/height breakpoints, which screens branch on.
 *
 * Two classes exist: `compact` and `extended`.
 */
enum class WindowLayout {
    compact,
    extended;

    val isExtended: Boolean get() = this == extended

    companion object {
        /** Below this width the window is `compact`. */
        val MEDIUM_WIDTH = 600.dp

        /** Below this height the window is `compact`, whatever its width. */
        val MEDIUM_HEIGHT = 480.dp

        fun of(width: Dp, height: Dp): WindowLayout = when {
            // Both limits must hold: a wide but short window, such as 900 x 400 dp, stays compact.
            // Each bound is inclusive, so exactly 600 x 480 dp is extended.
            width >= MEDIUM_WIDTH && height >= MEDIUM_HEIGHT -> extended
            else -> compact
        }
    }
}
