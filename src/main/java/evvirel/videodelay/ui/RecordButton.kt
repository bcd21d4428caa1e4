/*
 * Draws the record capsule: a shape in the palette's record color, whose size and corner radius
 * animate when recording starts, next to a one-line label. RecordButton reads style and strings
 * from composition locals. Only when running with a known start time does it hand the label to
 * runningClock, which refreshes a timestamp about once per second and formats it through
 * RecordClock.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings
import kotlinx.coroutines.delay

/**
 * Recording capsule in the control island: a morphing shape (circle →
 * rounded square) and, while running, the elapsed time driven by
 * [RecordClock].
 */
@Composable
fun RecordButton(
  isRunning: Boolean,
  isEnabled: Boolean,
  isFinishing: Boolean,
  startedAt: Long?,
  isAvailable: Boolean = true,
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  val style = LocalStyle.current
  val s = LocalStrings.current
  val recordColor = style.palette.record.compose()

  // Both the side length and the corner radius animate over 200 ms, so the shape morphs in one
  // step rather than jumping.
  val dot by animateDpAsState(
    targetValue = if (isRunning) 16.dp else 20.dp,
    animationSpec = tween(200),
    label = "record.side",
  )
  val corner by animateDpAsState(
    targetValue = if (isRunning) 3.dp else 10.dp,
    animationSpec = tween(200),
    label = "record.corner",
  )

  // Dimmed when capture is disabled or unavailable, but never while running.
  val active = (isEnabled && isAvailable) || isRunning

  // The press flag is not the same as active: when isAvailable is false the press flag is true
  // even though the capsule is dimmed to 0.4.
  Row(
    modifier = modifier
      .alpha(if (active) 1f else 0.4f)
      .glassPress(onClick, isEnabled || isRunning || !isAvailable)
      .semantics(mergeDescendants = false) {
        contentDescription = s.get("RECORD.accessibility")
      }
      .controlGlass(style)
      .padding(horizontal = 16.dp, vertical = 11.dp),
    horizontalArrangement = Arrangement.spacedBy(9.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The fixed 20dp box keeps the layout width steady while the inner shape shrinks to 16dp, so
    // the label does not shift.
    Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
      Box(Modifier.size(dot).background(recordColor, RoundedCornerShape(corner)))
      // The 12dp spinner is drawn on top of the shape and fits inside it.
      if (isFinishing) {
        CircularProgressIndicator(Modifier.size(12.dp), color = Color.White, strokeWidth = 1.5.dp)
      }
    }

    // A running state with a null startedAt falls back to the start text.
    val label = when {
      // Running: the live elapsed time.
      isRunning && startedAt != null -> runningClock(startedAt)
      else -> s.get("RECORD.start")
    }
    Text(
      text = label,
      color = style.palette.onGlass.compose(),
      style = roundedStyle(FontWeight.SemiBold, 16.sp),
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      softWrap = false,
    )
  }
}

@Composable
private fun runningClock(startedAt: Long): String {
  // Keyed on startedAt, so a new recording resets the timestamp and restarts the loop below.
  val now = remember(startedAt) { mutableLongStateOf(System.currentTimeMillis()) }
  LaunchedEffect(startedAt) {
    while (true) {
      now.longValue = System.currentTimeMillis()
      // Wake up on the next whole second of elapsed time.
      val drift = (now.longValue - startedAt) % 1000
      delay(1000 - drift.coerceAtLeast(0))
    }
  }
  // Reading now.longValue here makes the caller recompose on each tick.
  return RecordClock.text(startedAt, now.longValue)
}
