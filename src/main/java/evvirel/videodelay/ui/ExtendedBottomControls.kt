/*
 * Lays out the bottom control group of the extended layout. In the sensor layout it shows only a
 * notice. Otherwise it puts the take, gallery and stats buttons at bottom-left, a zoom picker and
 * start or home buttons in a centred column, and a record button at bottom-right. The buttons
 * shown follow state.activity: framing shows two start buttons, and any other activity shows home,
 * the dial (only when delayed) and record. Each tap handler changes session.activity or calls the
 * session, then calls reveal.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.ui.localization.Localizer

// Capture controls laid out along the bottom of the screen.
@Composable
internal fun AnimatedVisibilityScope.verticalPanelContent(
    isSensor: Boolean,
    state: SessionState,
    reveal: () -> Unit,
    showGallery: () -> Unit,
    showStats: (() -> Unit)?,
    session: CaptureFacade,
    strings: Localizer,
    style: Style,
    container: AppContainerApi,
    recordingStartedAtMs: Long?,
    pushMessage: (String) -> Unit,
) {
    // In the sensor layout the controls are elsewhere; only a centered notice is shown.
    if (isSensor) {
        // Filling the width and centring puts the notice in the middle of the whole bottom strip,
        // and the return below skips every other control.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            ControlsMoved()
        }
        return
    }

    // Each child picks its own corner with align, so TopStart applies only to a child that sets
    // none.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // Takes, gallery and stats buttons on the bottom-left.
        Box(Modifier.align(Alignment.BottomStart), contentAlignment = Alignment.TopStart) {
            // False is the stacked argument, which TakesButtons passes to AdaptiveStack as
            // vertical, so these buttons lie in a row.
            TakesButtons(state, false, reveal, showGallery, showStats)
        }

        Column(
            Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Hidden when there is only one focal length to choose.
            if (state.lenses.stops.size > 1) {
                // The lambda is remembered against session and reveal, so ZoomPicker gets the same
                // instance across recompositions until one of them changes. zoomChanged does the
                // work with the chosen stop.
                val pickZoom = remember(session, reveal) { { stop: Double ->
                    zoomChanged(session, reveal, stop)
                } }
                ZoomPicker(state.lenses, state.zoom, pickZoom)
            }
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Framing starts either a delayed take or an instant one.
                if (state.activity == Activity.framing) {
                    // Each start button only sets session.activity and calls reveal. Unlike the
                    // home button below, neither reports anything to container.usage.
                    val beginDelayed = remember(session, reveal) { { session.activity = Activity.delayed; reveal() } }
                    StartButton(strings["ACTION.startDelay"], AppIcons.startDelay,
                        isProminent = true, style = style, onClick = beginDelayed)
                    val beginLive = remember(session, reveal) { { session.activity = Activity.recording; reveal() } }
                    StartButton(strings["ACTION.startRecord"], AppIcons.startRecord,
                        isProminent = false, style = style, onClick = beginLive)
                } else {
                    // Going back to framing also calls container.usage.usedLive, which the start
                    // buttons do not.
                    val toFraming = remember(session, container, reveal) {
                        { session.activity = Activity.framing; container.usage.usedLive(); reveal() }
                    }
                    StartButton(strings["ACTION.home"], AppIcons.home, false, style = style, onClick = toFraming)
                    // The dial is shown only in delayed mode.
                    if (state.activity == Activity.delayed) Dial(container, state, reveal)
                }
            }
        }

        // Record button on the bottom-right, outside framing.
        if (state.activity != Activity.framing) {
            Box(Modifier.align(Alignment.BottomEnd), contentAlignment = Alignment.TopStart) {
                // Builds that don't record takes show a message instead of starting a recording.
                val recordTap = remember(container, session, pushMessage, strings, reveal) {
                    {
                        // recordsTakes is read on each tap, not when the lambda is remembered, so
                        // a change in its value takes effect without rebuilding the lambda.
                        if (container.recordsTakes) session.record()
                        else pushMessage(strings["RECORD.start"])
                        reveal()
                    }
                }
                // The positional arguments follow the order MainRow names: running, enabled,
                // finishing, start time, availability. recordingStartedAtMs may be null and is
                // passed on unchanged.
                RecordButton(
                    state.recording.isRunning, state.canRecord, state.recording.isFinishing,
                    recordingStartedAtMs, container.recordsTakes,
                    onClick = recordTap,
                )
            }
        }
    }
}
