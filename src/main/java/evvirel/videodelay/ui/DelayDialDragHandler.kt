/*
 * Turns horizontal drags into delay changes. A drag start stores the current delay in seconds as
 * the origin. Each move converts the total pixel distance into steps of stepPx and asks
 * DelayDialRules for a new delay from that origin. The result is clamped to endTick and reported
 * only when it changes. The block passed to DragCommit clears the origin and runs onCommit.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import evvirel.videodelay.domain.TickSpan

private class DelayDialDragHandler(
  private val isEnabled: Boolean,
  private val origin: MutableState<Double?>,
  private val onCommit: State<() -> Unit>,
  private val current: State<TickSpan>,
  private val stepPx: Float,
  private val endTick: State<TickSpan>,
  private val onChange: State<(TickSpan) -> Unit>
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    if (isEnabled) {
      // Reset at each drag start, so every drag is measured from its own origin rather than from
      // earlier drags.
      var dragged = 0f
      val drag = DragCommit {
        origin.value = null
        onCommit.value.invoke()
      }
      try {
        detectHorizontalDragGestures(
          onDragStart = {
            dragged = 0f
            origin.value = current.value.seconds
            drag.start()
          },
          onDragEnd = { drag.finish() },
          onDragCancel = { drag.finish() },
          onHorizontalDrag = { p: PointerInputChange, amount: Float ->
            p.consume()
            dragged += amount
            val base = origin.value ?: current.value.seconds
            applyDragResult(
              endTick,
              current,
              onChange,
              TickSpan.Companion.seconds(DelayDialRules.dragged(base, dragged / stepPx))
            )
          }
        )
      } finally {
        // This also runs when detection is cancelled, so DragCommit still hears about a drag that
        // got no end or cancel callback.
        drag.abandon()
      }
    }
  }
}

/** Applies a dragged delay, clamped to the dial's range; an unchanged value is not reported. */
private fun applyDragResult(
  max: State<TickSpan>,
  current: State<TickSpan>,
  onChange: State<(TickSpan) -> Unit>,
  candidate: TickSpan
) {
  val clamped = DelayDialRules.clamp(candidate, max.value)
  // Moves past the end of the range keep clamping to the same value, and this check stops onChange
  // from firing for each of them.
  if (clamped != current.value) onChange.value(clamped)
}
