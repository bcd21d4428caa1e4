package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.SessionState

/** Stacks [content] in a column when [vertical], otherwise in a row, [spacing] dp apart. */
@Composable
internal fun AdaptiveStack(
    vertical: Boolean,
    spacing: Int,
    content: @Composable () -> Unit,
) {
    if (vertical) {
        Column(
            verticalArrangement = Arrangement.spacedBy(spacing.dp),
            horizontalAlignment = Alignment.Start,
        ) { content() }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing.dp),
            verticalAlignment = Alignment.Top,
        ) { content() }
    }
}

/** Places [wide] if its children's intrinsic widths fit, otherwise [narrow]. */
@Composable
internal fun FirstThatFits(wide: @Composable () -> Unit, narrow: @Composable () -> Unit) {
    SubcomposeLayout(Modifier.fillMaxWidth()) { constraints ->
        firstThatFitsMeasure(wide, narrow, constraints)
    }
}

/** Scales the current zoom by the pinch factor of each multi-touch gesture. */
internal fun Modifier.pinchToZoom(
    state: () -> SessionState,
    setZoom: (Double) -> Unit,
): Modifier =
    this.pointerInput(Unit) {
        awaitEachGesture {
            // The zoom is read through state() on every event because pointerInput(Unit)
            // never restarts, so a value captured once would go stale. Factors compound,
            // so 2.0 times 1.1 gives 2.2.
            pinchToZoomGesture(state, setZoom)
        }
    }

/** Places [wide] if it measures to a positive height, otherwise [narrow]. */
@Composable
private fun FirstThatFitsByHeight(wide: @Composable () -> Unit, narrow: @Composable () -> Unit) {
    SubcomposeLayout(Modifier.fillMaxWidth()) { constraints ->
        val loose = constraints.copyMaxDimensions()
        val wideMeasurable = subcompose("wide", wide)
        val wideHeight =
            wideMeasurable.firstOrNull()?.measure(loose)?.height ?: 0
        // An empty or zero-height wide layout falls back to narrow.
        val content = if (wideHeight > 0) wide else narrow
        val rendered =
            subcompose("rendered", content).first().measure(constraints)
        layout(rendered.width, rendered.height) { rendered.place(0, 0) }
    }
}

/** Scales the current zoom by the pinch factor of each multi-touch gesture. */
private fun Modifier.pinchToZoomByFactor(
    state: () -> SessionState,
    setZoom: (Double) -> Unit,
): Modifier =
    this.pointerInput(Unit) {
        awaitEachGesture {
            // Starts the gesture even when a child already consumed the down.
            awaitFirstDown(requireUnconsumed = false)
            do {
                val event = awaitPointerEvent()
                val zoomChange = event.calculateZoom()
                // A single finger always yields 1f, so only a real pinch changes zoom or consumes
                // events.
                if (zoomChange != 1f) {
                    // The zoom is read through state() on every event because pointerInput(Unit)
                    // never restarts, so a value captured once would go stale. Factors compound,
                    // so 2.0 times 1.1 gives 2.2.
                    setZoom(state().zoom * zoomChange)
                    event.changes.forEach { it.consume() }
                }
            } while (event.changes.any { it.pressed })
        }
    }
