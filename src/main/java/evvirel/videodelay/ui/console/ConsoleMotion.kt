package evvirel.videodelay.ui.console

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween

/**
 * The shared ease-out curve and timing for console transitions; call sites read their timing from
 * here so timing tokens stay consistent and Reduce-Motion callers stay in lock-step.
 */
object ConsoleMotion {

  /** Standard transition duration. */
  const val duration = 450

  /** Cascade step delay (position before alignment). */
  const val cascade = 350

  /** Panel collapse-expand duration. */
  const val panelCollapse = 450

  /** Steps-only collapse/expand duration: slower than [panelCollapse]. */
  const val stepsCollapse = 900

  /** LIVE-state status-LED pulse duration. */
  const val livePulse = 1600

  /** Arrival settle scale. */
  const val arrivalScale = 0.98f

  /**
   * Standard ease-out: starts fast and decelerates to rest, with no overshoot because both control
   * y values stay within 0 to 1.
   */
  val easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

  /**
   * A [duration] ms, [easing] tween after [delayMillis], or a `snap()` when [reduce] is set.
   *
   * @param reduce the user's "Reduce Motion" preference
   */
  fun <T> curve(delayMillis: Int = 0, reduce: Boolean = false): FiniteAnimationSpec<T> =
    if (reduce) snap() else tween(duration, delayMillis, easing)
}
