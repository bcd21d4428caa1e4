/*
 * Wraps reveal as a zero-argument handler that holds the controls flag and reveal counter.
 */
package evvirel.videodelay.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Handler that reveals the controls.
 */
internal class RevealAction(
  private val showControls: MutableState<Boolean>,
  private val reveals: MutableIntState,
) : () -> Unit {
  /**
   * Each call delegates to reveal with both held states.
   */
  override fun invoke() = reveal(showControls, reveals)
}
