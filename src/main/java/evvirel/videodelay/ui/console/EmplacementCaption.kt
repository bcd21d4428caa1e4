/*
 * Draws an emplacement's caption as one glass row containing the name, a separator dot, the delay
 * and, for silent or lost links, a link note. All text comes from the current ConsoleState and the
 * active strings.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.console.ConsoleFont.tabular
import kotlin.math.roundToLong

/**
 * The name, delay and link state of an emplacement.
 */
@Composable
internal fun Caption(
    state: ConsoleState,
    id: EmplacementID,
    modifier: Modifier,
) {
    val style = LocalStyle.current
    val palette = style.palette
    val strings = LocalStrings.current
    // The emplacement is looked up by id; only its link state is read from it, further down.
    val emplacement = state.emplacements[id]

    Row(
        modifier = modifier
            .padding(10.dp)
            .consoleMaterial()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = ConsoleWindowRules.name(id, state),
            color = palette.onGlass.compose(),
            maxLines = 1,
            style = ConsoleFont.calloutMedium,
        )

        Text(
            text = "·",
            color = palette.onGlassSecondary.compose(),
            style = ConsoleFont.callout,
        )

        // Until the setup has started, the caption shows the direct label instead of a delay.
        val delay = if (!state.setup.hasStarted) {
            strings["CONSOLE.direct"]
        } else {
            // Rounded to whole seconds.
            val seconds = state.delay(id).seconds.roundToLong()
            // Example: a delay of 2.6 s rounds to 3. The same count goes both to
            // L.Console.seconds, which yields the string key, and into the format.
            strings.format(L.Console.seconds(seconds), seconds)
        }
        Text(
            text = delay,
            color = palette.onGlass.compose(),
            maxLines = 1,
            style = ConsoleFont.callout.tabular(),
        )

        // Silent links get a warning-coloured note and lost links a secondary-coloured one; any
        // other link state adds nothing to the row.
        when (emplacement.link) {
            is EmplacementLink.silent -> Text(
                strings["CONSOLE.linkSilent"],
                color = palette.warning.compose(),
                maxLines = 1,
                style = ConsoleFont.caption,
            )

            is EmplacementLink.lost -> Text(
                strings["CONSOLE.linkLost"],
                color = palette.onGlassSecondary.compose(),
                maxLines = 1,
                style = ConsoleFont.caption,
            )

            else -> Unit
        }
    }
}
