package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.SessionState

/**
 * The gap between takes and main in the non-framing row.
 */
private val controlGap = 14.dp

// Bottom controls of the capture screen: the zoom picker, the dial, and the take and main row
// layouts, which are chosen by the portrait flag and the current activity.
@Composable
internal fun BottomControls(
    container: AppContainerApi,
    state: SessionState,
    portrait: Boolean,
    recordingStartedAt: Long?,
    reveal: () -> Unit,
    showLater: (String) -> Unit,
    showGallery: () -> Unit,
    showStats: (() -> Unit)?,
) {
    val session = container.session
    // takes and main are built once as lambdas, so every layout below places the same content.
    val takes: @Composable () -> Unit = { takesContent(state, portrait, reveal, showGallery, showStats) }
    // The RowScope receiver is passed on as this, so MainRow can use row-scoped modifiers of
    // whichever row hosts it.
    val main: @Composable RowScope.() -> Unit = {
        MainRow(container, state, portrait, recordingStartedAt, reveal, showLater)
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With one stop or none there is nothing to choose, so the picker is left out.
        if (state.lenses.stops.size > 1) {
            // The callback is remembered against session and reveal, so ZoomPicker receives the
            // same lambda across recompositions until either of them changes.
            ZoomPicker(state.lenses, state.zoom, remember(session, reveal) { { z: Double -> zoomChanged(session, reveal, z) } })
        }
        // The dial appears only in portrait while the activity is delayed, never in landscape.
        if (portrait && state.activity == Activity.delayed) Dial(container, state, reveal)
        if (state.activity == Activity.framing) {
            // Framing offers FirstThatFits both a wide and a narrow arrangement of the same takes
            // and main content.
            FirstThatFits(wide = { framingWide(takes, main) }, narrow = { framingNarrow(takes, main) })
        } else {
            // In portrait the takes and main controls align on their bottom edges, and in
            // landscape they center vertically.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(controlGap),
                verticalAlignment = if (portrait) Alignment.Bottom else Alignment.CenterVertically,
            ) { takes(); main() }
        }
    }
}
