package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import evvirel.videodelay.domain.CameraLenses
import evvirel.videodelay.domain.SessionState

/**
 * Pinch-to-zoom. While two or more pointers are down, the zoom at the start of the pinch
 * is scaled by the accumulated factor, clamped by the [CameraLenses] and rounded to tenths.
 * The gesture ends once no pointer is pressed.
 */
internal suspend fun AwaitPointerEventScope.pinchToZoomGesture(state: () -> SessionState, setZoom: (Double) -> Unit) {
  // The baseline stays null until a second pointer lands, so single-finger movement never changes
  // zoom.
  var baseline: Double? = null
  var factor = 1.0
  awaitFirstDown(requireUnconsumed = false)
  while (true) {
    val event = awaitPointerEvent()
    val down = event.changes.count { it.pressed }
    if (down == 0) break
    if (down >= 2) {
      val current = state()
      if (baseline == null) baseline = current.zoom
      // The factor accumulates over events, so a pinch of 1.5 then 1.2 scales the baseline by 1.8.
      factor *= event.calculateZoom()
      val desired = CameraLenses.tenths(current.lenses.clamp(baseline * factor))
      // Setting zoom only on change avoids repeated updates while the rounded value holds.
      if (desired != current.zoom) setZoom(desired)
    }
  }
}
