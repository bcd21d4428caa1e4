package evvirel.videodelay.ui.console

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Each press sets the value at once, then every drag move updates it; change is read through State
 * so the latest callback is used.
 */
private suspend fun PointerInputScope.sliderDrag(
    knob: Float,
    focus: FocusRequester,
    change: State<(Float) -> Unit>,
    range: ClosedFloatingPointRange<Float>,
    span: Float,
    stepSize: Float,
) {
    awaitEachGesture {
        val down = awaitFirstDown()
        // Focus failure is ignored so the drag still proceeds.
        runCatching { focus.requestFocus() }
        change.value(consoleSliderFromX(range, span, stepSize, down.position.x, size.width, knob))
        drag(down.id) { moved ->
            moved.consume()
            change.value(consoleSliderFromX(range, span, stepSize, moved.position.x, size.width, knob))
        }
    }
}
