package evvirel.videodelay.ui.console

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

/// Tracks whether a tile's focus ring should show. Keyboard focus shows it; focus
/// that arrives while a pointer is pressed, or a press on an already focused tile,
/// hides it.
class FocusRing {
    private var focused by mutableStateOf(false)
    private var pressing by mutableStateOf(false)
    private var byPointer by mutableStateOf(false)
    /**
     * Focus reached by a pointer press keeps the ring hidden until focus is lost and regained
     * without a press.
     */
    val shown: Boolean get() = focused && !byPointer
    val modifier = Modifier
        .pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    // The initial pass sees presses before child gestures can consume them, so
                    // pressing is set before the focus change the press triggers.
                    val e = awaitPointerEvent(PointerEventPass.Initial)
                    // A press on a tile that already has focus hides the ring without a focus
                    // change.
                    if (e.type == PointerEventType.Press) { pressing = true; if (focused) byPointer = true }
                    else if (e.type == PointerEventType.Release) pressing = false
                }
            }
        }
        .onFocusChanged { state ->
            if (state.isFocused && !focused) byPointer = pressing
            // Focus arriving while pressing counts as pointer focus; keyboard focus arrives with
            // pressing false and shows the ring.
            focused = state.isFocused
        }
}
