@file:JvmName("WindowLayoutKt")

package evvirel.videodelay.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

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
