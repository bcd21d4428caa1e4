/*
 * Waits for one press and its release, then shows the chrome through reveal.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Reveal the chrome on a single tap (down + up with no drag).
 */
internal suspend fun AwaitPointerEventScope.awaitRevealTap(showControls: MutableState<Boolean>, reveals: MutableIntState) {
  // The Initial pass with requireUnconsumed false sees the press before child elements do, even if
  // a child has already consumed it.
  awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
  // A null result means the gesture was cancelled, so only a completed release reveals.
  if (waitForUpOrCancellation(pass = PointerEventPass.Initial) != null) reveal(showControls, reveals)
}
