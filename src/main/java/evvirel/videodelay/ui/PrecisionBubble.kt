/*
 * Builds a readout of arrow-speed precision for a setup at a given speed in km/h. Text comes from
 * LocalStrings and colours from the palette's on-glass pair. For each SpeedField, the cost is
 * computed by setup.cost from that field's input and kmh, then formatted by ArrowSpeedRules in the
 * locale of the strings.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.localization.LocalStrings

// Precision readout: a title, one row per speed field with its slip and cost, and an approximation note.
@Composable
internal fun PrecisionBubble(setup: ArrowSpeedSetup, kmh: Double) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // The locale is taken from the strings, so numbers are formatted for the language the text is
    // shown in.
    val locale = strings.locale
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(strings["SPEED.precision"], style = systemStyle(FontWeight.SemiBold, 17.sp), color = palette.onGlass.compose())
        // Iterates over every enum entry, so adding a SpeedField constant adds a row here, and
        // ArrowSpeedRules must then handle that field.
        SpeedField.entries.forEach { field ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all the width left over, which pushes the cost text
                // to the end of the row.
                Text(strings[ArrowSpeedRules.title(field)], modifier = Modifier.weight(1f), color = palette.onGlass.compose(), style = systemStyle(FontWeight.Normal, 15.sp))
                // strings.format fills the L.Speed.cost pattern with two values: the field's slip
                // text and its formatted cost.
                Text(
                    text = strings.format(L.Speed.cost("", ""), ArrowSpeedRules.slip(field, locale), ArrowSpeedRules.format(setup.cost(ArrowSpeedRules.input(field), kmh), 1, locale)),
                    color = palette.onGlassSecondary.compose(), style = systemStyle(FontWeight.Normal, 12.sp)
                )
            }
        }
        Text(strings["SPEED.approximate"], color = palette.onGlassSecondary.compose(), style = systemStyle(FontWeight.Normal, 12.sp), modifier = Modifier.padding(top = 4.dp))
    }
}
