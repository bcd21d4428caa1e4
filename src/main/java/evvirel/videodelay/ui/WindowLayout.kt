package evvirel.videodelay.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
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

/**
 * The window-size class, provided by [ProvideWindowLayout]. Defaults to
 * [WindowLayout.compact] when nothing provides it.
 */
val LocalWindowLayout: ProvidableCompositionLocal<WindowLayout> =
    staticCompositionLocalOf { WindowLayout.compact }

/**
 * The current window size in dp, measured from the root constraints. Defaults to
 * phone dimensions when nothing provides it.
 */
val LocalWindowSize: ProvidableCompositionLocal<DpSize> =
    staticCompositionLocalOf { DpSize(412.dp, 915.dp) }

/**
 * Measure the window once at the root and provide both the size class and the size itself
 * to the whole tree.
 */
@Composable
fun ProvideWindowLayout(content: @Composable () -> Unit) {
    // fillMaxSize makes maxWidth and maxHeight the full root constraints, so both values describe
    // the window rather than a child.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Class and size come from the same constraints, so they always agree; both are static
        // locals, so a resize recomposes the whole content.
        CompositionLocalProvider(
            LocalWindowLayout provides WindowLayout.of(maxWidth, maxHeight),
            LocalWindowSize provides DpSize(maxWidth, maxHeight),
        ) {
            content()
        }
    }
}
