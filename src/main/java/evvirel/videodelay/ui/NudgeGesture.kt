package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One nudge button's gesture.
 *
 * The step fires as soon as the finger lands, so a single tap is a single step. While the
 * finger stays down, a separate coroutine repeats the step: first after 400 ms, then
 * every 90 ms. Releasing the finger, or any failure while waiting, cancels the repeat.
 */
internal class NudgeGesture(
    private val scope: CoroutineScope,
    private val step: State<() -> Unit>,
) {
    /**
     * Runs for one gesture only: it returns once no pointer is pressed, so the caller's handler
     * loop starts the next gesture fresh.
     */
    suspend fun AwaitPointerEventScope.invoke() {
        awaitFirstDown()
        // Fires on press rather than on release, so a step lands as soon as the finger
        // goes down.
        step.value()
        // Reading through the State box always calls the current lambda, even after
        // recompositions during the gesture.
        val repeater = scope.launch {
            // Holding under 400 ms gives only the step already fired on touch-down; e.g. a 1 s
            // hold adds about seven more.
            delay(400)
            while (true) {
                step.value()
                delay(90)
            }
        }
        try {
            while (true) {
                // A cancelled gesture throws here, and the finally block still stops the repeater.
                val event = awaitPointerEvent()
                if (event.changes.none { it.pressed }) break
            }
        } finally {
            repeater.cancel()
        }
    }
}
