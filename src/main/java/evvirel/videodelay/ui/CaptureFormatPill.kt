/*
 * Renders a pill with two tappable segments for capture resolution and frame rate, split by a thin
 * divider. Taps on the resolution segment only move a local preview through the offered qualities.
 * A tap-keyed effect reports the final pick through onQuality once tapping stops. Frame-rate taps
 * go straight to onToggleRate.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.VideoQuality
import evvirel.videodelay.ui.localization.LocalStrings
import kotlinx.coroutines.delay

@Composable
fun CaptureFormatPill(
    quality: VideoQuality,
    framesPerSecond: Long,
    qualities: List<VideoQuality>,
    canChooseRate: Boolean,
    isEnabled: Boolean,
    onQuality: (VideoQuality) -> Unit,
    onToggleRate: () -> Unit,
) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    // The quality previewed during a tap burst; null means the segment shows the committed
    // quality.
    var pending by remember { mutableStateOf<VideoQuality?>(null) }
    // Serves only as the effect key: each increment cancels the pending delay and restarts it, so
    // only the last tap in a burst commits.
    var taps by remember { mutableStateOf(0) }
    // Both updated states let the running effect read the latest quality and callback without
    // being restarted when they change.
    val currentQuality by rememberUpdatedState(quality)
    val chooseQuality by rememberUpdatedState(onQuality)
    // Applies the last cycled quality once tapping has paused for 600 ms.
    LaunchedEffect(taps) {
        // Skips the first composition, when no tap has happened yet.
        if (taps == 0) return@LaunchedEffect
        delay(600)
        val chosen = pending ?: return@LaunchedEffect
        // Cycling back to the committed quality fires no callback, but the preview is still
        // cleared.
        if (chosen != currentQuality) chooseQuality(chosen)
        pending = null
    }

    Row(
        modifier = Modifier
            .wrapContentWidth(Alignment.Start, unbounded = true)
            .width(IntrinsicSize.Max)
            .controlGlass(style)
            .padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shows the preview while a burst is in progress, so each tap is visible before it is
        // applied.
        Segment(
            value = (pending ?: quality).label,
            unit = strings.get("FORMAT.resolutionUnit"),
            accessibility = strings.get("FORMAT.definition"),
            enabled = isEnabled && qualities.size > 1,
            onClick = remember(quality, qualities) {
                {
                    // Advances from the preview rather than the committed value, so three quick
                    // taps move three steps from the current quality.
                    pending = FormatCycle.next(pending ?: quality, qualities)
                    taps += 1
                }
            },
        )

        Box(Modifier.width(1.dp).height(20.dp).background(style.palette.onGlassSecondary.compose().copy(alpha = 0.5f)))

        Segment(
            value = framesPerSecond.toString(),
            unit = strings.get("FORMAT.frameRateUnit"),
            accessibility = strings.get("FORMAT.frameRate"),
            enabled = isEnabled && canChooseRate,
            onClick = onToggleRate,
        )
    }
}

/**
 * Draws a value with a small unit caption and merges them into one accessibility node. The label
 * is the description and the value is the state. Disabled segments are drawn at 40% opacity and do
 * not react to presses.
 */
@Composable
private fun Segment(
    value: String,
    unit: String,
    accessibility: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val style = LocalStyle.current
    Row(
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.4f)
            .glassPress(onClick, enabled)
            .semantics(mergeDescendants = true) {
                contentDescription = accessibility
                stateDescription = value
            }
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = value,
            color = style.palette.onGlass.compose(),
            softWrap = false,
            maxLines = 1,
            style = roundedStyle(FontWeight.SemiBold, 17.sp),
        )
        // Both texts are top-aligned, so the smaller unit caption is pushed down 2 dp to sit
        // closer to the value text.
        Text(
            text = unit,
            modifier = Modifier.offset(y = 2.dp),
            color = style.palette.onGlassSecondary.compose(),
            softWrap = false,
            maxLines = 1,
            style = systemStyle(FontWeight.SemiBold, 9.sp).copy(letterSpacing = 1.2.sp),
        )
    }
}
