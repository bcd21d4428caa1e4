/*
 * Builds one status line from the failure, recording state, announcement, mode, the telemetry
 * snapshot's readiness and pose, and the number of saves in flight, then shows it as a tappable
 * pill. StatusMessages decides both the line and whether a detail is offered, and this composable
 * only renders it and routes taps to onShowDetail or onDismiss. Each new telemetry snapshot
 * recomposes the banner and can change the line.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.PipelineTelemetry
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.Mode
import evvirel.videodelay.domain.PipelineFailure
import evvirel.videodelay.domain.Readiness
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.ui.localization.LocalStrings
import kotlinx.coroutines.delay

/** The transient guidance/status readout, a glass pill morphing between
    strings via slide + fade. When a detail can be shown, tapping it opens
    the detail; otherwise tapping dismisses it. */
@Composable
fun StatusBanner(
    telemetry: PipelineTelemetry,
    failure: PipelineFailure?,
    recording: RecordingState,
    announcement: Announcement?,
    mode: Mode,
    failureDetail: String?,
    savesInFlight: Int,
    onDismiss: () -> Unit,
    onShowDetail: () -> Unit,
) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    // collectAsState is called without an initial value, which requires snapshotFlow to be a
    // StateFlow, so its current snapshot is available on first composition.
    val snapshot by telemetry.snapshotFlow.collectAsState()
    // A null result means nothing should be shown, and the pill animates out.
    val message = StatusMessages.message(
        strings, failure, recording, announcement, mode,
        snapshot.readiness, snapshot.pose, savesInFlight,
    )
    val showsDetail = StatusMessages.showsDetail(failure, recording, failureDetail)
    // A line that neither persists nor is ongoing leaves by itself after a few seconds.
    LaunchedEffect(message) {
        // Because the effect is keyed on the message, a message unequal to the last one cancels
        // any pending countdown and starts a new 4 s wait, and a null or persistent message
        // cancels it without dismissing.
        if (message != null && !message.persists && !message.ongoing) {
            delay(4_000)
            onDismiss()
        }
    }

    // Both directions slide by minus half the content height over 250 ms, so a new line drops in
    // from above while the old one rises out.
    AnimatedContent(
        targetState = message,
        transitionSpec = {
            (fadeIn(tween(250)) + slideInVertically(tween(250)) { -it / 2 })
                .togetherWith(fadeOut(tween(250)) + slideOutVertically(tween(250)) { -it / 2 })
        },
        label = "status",
        contentKey = { it?.text },
    ) { shown ->
        if (shown == null) {
            // An empty Box keeps a null target in the transition, so the last line still plays its
            // exit animation instead of vanishing.
            Box(Modifier)
            return@AnimatedContent
        }
        // The same lambda serves the pointer press and the accessibility action, so both take the
        // same branch.
        val tap = { if (showsDetail) onShowDetail() else onDismiss() }
        Row(
            modifier = Modifier
                .glassPress(onClick = tap)
                .semantics {
                    // The custom click action with the detail hint label is added only when a
                    // detail exists, and it returns true to report the click as handled.
                    if (showsDetail) onClick(label = strings.get("FAILURE.detailHint")) { tap(); true }
                }
                .controlGlass(style)
                .padding(horizontal = 14.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A spinner while a progress message is shown and readiness is
            // still filling; otherwise the message's own symbol.
            if (shown.isProgress && snapshot.readiness is Readiness.filling) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    color = style.palette.onGlass.compose(),
                    strokeWidth = 1.8.dp,
                )
            } else {
                Icon(
                    shown.symbol.icon, null,
                    modifier = Modifier.size(15.dp),
                    tint = (if (shown.isWarning) style.palette.warning
                            else style.palette.onGlass).compose(),
                )
            }
            // The text stays the same color in warnings; only the leading icon switches to the
            // warning tint.
            Text(
                text = shown.text,
                color = style.palette.onGlass.compose(),
                style = systemStyle(FontWeight.Medium, 13.sp),
            )
            // The trailing info icon appears under the same condition that makes a tap open the
            // detail.
            if (showsDetail) {
                Icon(
                    AppIcons.info, null,
                    modifier = Modifier.size(15.dp),
                    tint = style.palette.onGlassSecondary.compose(),
                )
            }
        }
    }
}
