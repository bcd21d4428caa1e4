/*
 * Shows a full-width bar suggesting a layout for the current connected count, with buttons to
 * accept or dismiss the suggestion and a hairline beneath. Both buttons only forward to
 * container.console. The bar holds no state of its own, so whether it appears is decided by its
 * caller.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.localization.LocalStrings

@Composable
internal fun ProposalBar(container: ConsoleContainerApi, state: ConsoleState) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    val count = state.connectedCount
    Column(modifier = Modifier.fillMaxWidth().background(compose(palette.popover))) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same count picks the localized form and fills its placeholder. For example, a
            // count of 2 selects the entry for 2 and inserts 2.
            val text = L.Console.proposeLayout(count)
            Text(
                text = strings.format(text, count),
                color = compose(palette.onGlass),
                style = ConsoleFont.callout,
            )
            val accept = strings.get("CONSOLE.proposeAccept")
            // Remembered per container, so the button gets the same lambda across recompositions.
            // container.console is read at click time, not when the lambda is built.
            val onAccept = remember(container) { {
                    container.console.acceptProposal()
                } }
            ConsoleButton( text = accept, onClick = onAccept,
                kind = ConsoleButtonKind.prominent)
            // The dismiss button reuses the generic done label, while its action calls
            // dismissProposal.
            val dismissLabel = strings.get("ACTION.done")

            val onDismiss = remember(container) { {
                    container.console.dismissProposal()
                } }
            ConsoleButton(text = dismissLabel, onClick = onDismiss)
        }
        // A 1dp box serves as the divider under the row, still inside the popover background.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(compose(palette.hairline)))
    }
}
