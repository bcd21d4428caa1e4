/*
 * Renders the tappable entry to the precision readout. It is a full-width 58 dp row, outlined by
 * precisionBorder in the hairline colour. glassPress handles the press and calls onClick. An info
 * icon and a label sit centred together in the accent colour.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings

// Glass-pressed row with an info icon and a localized label in the accent colour.
@Composable
internal fun PrecisionTile(onClick: () -> Unit) {
    val strings = LocalStrings.current
    val pal = LocalStyle.current.palette
    // The hairline colour is converted once and handed to the border modifier below.
    val hairline = pal.hairline.compose()
    Row(
        Modifier.fillMaxWidth().height(58.dp)
            .precisionBorder(hairline)
            .glassPress(onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description because the label beside it carries the text.
        Icon(AppIcons.info, null, Modifier.size(16.dp), tint = pal.accent.compose())
        Spacer(Modifier.width(6.dp))
        // Uses the same key as the readout's heading, so the tile and the bubble it opens show the
        // same words.
        Text(strings.get("SPEED.precision"), color = pal.accent.compose(),
            style = systemStyle(FontWeight.Medium, 15.sp))
    }
}
