/*
 * Draws the main control row inside a RowScope from the session's activity. While framing it shows
 * two start buttons. Otherwise it shows home, a dial (in landscape while delayed) and a record
 * button, with the same tap handlers as the extended bottom controls. Dial and TakesButtons are
 * shared helpers that the extended layout also calls. Dial turns the delay dial's changes and
 * commit into session and usage calls.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.ui.localization.LocalStrings

@Composable
internal fun RowScope.MainRow(
    container: AppContainerApi,
    state: SessionState,
    portrait: Boolean,
    recordingStartedAt: Long?,
    reveal: () -> Unit,
    showLater: (String) -> Unit
) {
    val session = container.session
    val style = LocalStyle.current
    val strings = LocalStrings.current
    if (state.activity == Activity.framing) {
        // weight(1f, fill = false) lets the two start buttons share the row without forcing either
        // to stretch.
        StartButton(
            title = strings["ACTION.startDelay"], icon = AppIcons.startDelay,
            isProminent = true, style = style, modifier = Modifier.weight(1f, fill = false),
            onClick = remember(session, reveal) {{ session.activity = Activity.delayed; reveal() }}
        )
        StartButton(
            title = strings["ACTION.startRecord"], icon = AppIcons.startRecord,
            isProminent = false, style = style, modifier = Modifier.weight(1f, fill = false),
            onClick = remember(session, reveal) {{ session.activity = Activity.recording; reveal() }}
        )
    } else {
        StartButton(
            title = strings["ACTION.home"], icon = AppIcons.home,
            isProminent = false, style = style,
            onClick = remember(session, container, reveal) {{
                session.activity = Activity.framing
                container.usage.usedLive()
                reveal()
            }}
        )
        // Weighted spacers with an 8 dp minimum share the free width. They push the record button
        // to the end and, when the dial shows, place it between home and record.
        Spacer(Modifier.widthIn(min = 8.dp).weight(1f))
        // In portrait this row shows no dial, even in delayed mode.
        if (!portrait && state.activity == Activity.delayed) {
            Dial(container, state, reveal)
            Spacer(Modifier.widthIn(min = 8.dp).weight(1f))
        }
        if (state.activity != Activity.framing) {
            RecordButton(
                isRunning = state.recording.isRunning, isEnabled = state.canRecord, isFinishing = state.recording.isFinishing,
                startedAt = recordingStartedAt, isAvailable = container.recordsTakes,
                onClick = remember(container, session, showLater, strings, reveal) {{
                    // recordsTakes is read at tap time. When it is false, the RECORD.start text
                    // goes to showLater instead of starting a recording.
                    if (container.recordsTakes) session.record() else showLater(strings["RECORD.start"])
                    reveal()
                }}
            )
        }
    }
}

@Composable
internal fun Dial(container: AppContainerApi, state: SessionState, reveal: () -> Unit) {
    // onChange reports each dial move through dialDelayChanged. onCommit commits the delay first
    // and then reports settledDelay in seconds to usage, so usage gets the value read after the
    // commit.
    DelayDial(
        delay = state.requestedDelay, maximum = state.longestDelay,
        isEnabled = state.activity == Activity.delayed,
        onChange = remember(container, reveal) {{ delay: TickSpan -> dialDelayChanged(container, reveal, delay) }},
        onCommit = remember(container) {{ container.session.commitDelay(); container.usage.usedDelay(container.session.settledDelay.seconds) }}
    )
}

@Composable
internal fun TakesButtons(state: SessionState, stacked: Boolean, reveal: () -> Unit, showGallery: () -> Unit, showStats: (() -> Unit)?) {
    // stacked sets both the stack's direction and what the content is told, so the two agree on
    // the arrangement.
    AdaptiveStack(vertical = stacked, spacing = 10) {
        takesButtonsContent(stacked, showStats, state, reveal, showGallery)
    }
}
