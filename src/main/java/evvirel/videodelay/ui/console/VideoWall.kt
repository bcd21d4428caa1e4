/*
 * Builds the console's video wall from the observed console state: a proposal bar sits on top only
 * while a proposal exists, and the emplacements picked by VideoWallRules.shown fill the rest,
 * drawn either as a focused view or as the arranged layout.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.ConsoleLayout

internal val GAP = 2.dp

// Proposal bar (when a proposal is pending) above the emplacement area, which shows either
// the focused emplacement with the others beside it or the arranged layout.
@Composable
fun VideoWall(container: ConsoleContainerApi, modifier: Modifier = Modifier) {
    val console = container.console
    // collectAsState recomposes this function on each new state the console emits.
    val state by console.stateFlow.collectAsState()
    // The same remembered map goes to both Focus and Arranged, so its entries survive
    // recompositions and switches between the two layouts.
    val shares = remember { mutableStateMapOf<String, List<Float>>() }
    Column(modifier = modifier) {
        state.proposal?.let { ProposalBar(container, state) }
        // weight(1f) gives this box all the height left below the proposal bar.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            val ids = VideoWallRules.shown(state)
            // In focus mode the focused emplacement is removed from the others so it shows only
            // once, and any other layout gets the full list.
            when (val layout = state.layout) {
                is ConsoleLayout.focus -> Focus(container, layout.emplacement, ids.filter { it != layout.emplacement }, shares)
                else -> Arranged(container, state, ids, shares)
            }
        }
    }
}
