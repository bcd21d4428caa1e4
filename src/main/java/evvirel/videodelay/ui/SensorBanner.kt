package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.LinkHealth
import evvirel.videodelay.domain.SensorPhase
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * Top glass capsule reporting the sensor link.
 *
 * Shows a tinted status dot, a title line, an optional detail line and, while
 * the sensor is engaged, a disconnect button. The dot colour and the texts are
 * taken from [SensorBannerRules].
 */
@Composable
fun SensorBanner(
    phase: SensorPhase,
    health: LinkHealth,
    attempts: Long,
    onDisconnect: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Strings and style come from composition locals, so the banner follows locale and theme
    // changes without extra parameters.
    val strings = LocalStrings.current
    val style = LocalStyle.current
    val palette = style.palette

    // Padding lives *inside* the glass, so the frosted surface wraps the text
    // with even breathing room instead of hugging it edge-to-edge.
    Row(
        modifier
            .controlGlass(style)
            .padding(start = 14.dp, end = if (phase.isEngaged) 4.dp else 14.dp)
            .padding(vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Status dot coloured by phase and link health.
        Box(
            Modifier
                .size(8.dp)
                .background(SensorBannerRules.colour(phase, health, palette).compose(), CircleShape)
        )

        // Title and detail stack with 1.dp between them; when detail returns null the column holds
        // the title alone and the capsule shrinks to one line.
        Column(
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                SensorBannerRules.title(phase, strings),
                color = palette.onGlass.compose(),
                style = systemStyle(FontWeight.SemiBold, 13.sp)
            )
            // Detail line only when the rules provide one.
            SensorBannerRules.detail(phase, attempts, strings)?.let { line ->
                Text(
                    line,
                    color = palette.onGlassSecondary.compose(),
                    style = systemStyle(FontWeight.Medium, 11.sp)
                )
            }
        }

        // The disconnect button appears only while the phase is engaged, the same condition that
        // trims the end padding to 4.dp, so the 32.dp button's own touch area supplies the
        // right-hand spacing instead.
        if (phase.isEngaged) {
            // onDisconnect is invoked as given; this composable keeps no state of its own, so the
            // caller must move the phase out of engaged for the button to disappear.
            IconButton(onClick = onDisconnect, modifier = Modifier.size(32.dp)) {
                Icon(
                    AppIcons.disconnect,
                    strings["SENSOR.disconnect"],
                    Modifier.size(17.dp),
                    palette.onGlassSecondary.compose()
                )
            }
        }
    }
}
