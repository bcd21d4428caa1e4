package evvirel.videodelay.ui.console

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput

/// Swallow secondary-button presses in the initial pass so they never reach a
/// gesture behind, and run `action` for each.
internal fun Modifier.onSecondaryClick(action: () -> Unit): Modifier = pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) {
            // Listening in the initial pass lets this see the press before handlers behind or
            // below it.
            val e = awaitPointerEvent(PointerEventPass.Initial)
            if (e.type == PointerEventType.Press && e.buttons.isSecondaryPressed) {
                // Consuming every change marks the press handled so later handlers that check
                // consumption skip it.
                e.changes.forEach { it.consume() }
                action()
            }
        }
    }
}
