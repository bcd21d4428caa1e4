package evvirel.videodelay.ui.console

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

/**
 * Watches the window pointer stream, bumping [activity] on every move/press while [counts] is true.
 * The initial pass is observed so the frontmost control still handles the event normally. The
 * `while(true)` only exits on cancellation of the enclosing `pointerInput` scope.
 */
suspend fun AwaitPointerEventScope.watchPresses(activity: MutableIntState, counts: State<Boolean>) {
  // Initial pass sees the event before any child, and nothing is consumed, so controls underneath
  // still get it.
  var last: Offset? = null
  while (true) {
    val event = awaitPointerEvent(PointerEventPass.Initial)
    // The window repeats the last move whenever the layout under a resting pointer changes (each
    // new video frame): a move to the same place is not the user's.
    val at = event.changes.firstOrNull()?.position
    if (event.type == PointerEventType.Move && at == last) continue
    last = at
    // Only moves and presses count; releases, scrolls and enter/exit are ignored, and nothing
    // counts while counts is false.
    if ((event.type == PointerEventType.Move || event.type == PointerEventType.Press) && counts.value) {
      // Each qualifying event adds one, so observers should react to a change, not to a particular
      // value.
      activity.intValue += 1
    }
  }
}
