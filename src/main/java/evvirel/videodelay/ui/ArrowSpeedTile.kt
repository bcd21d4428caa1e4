/*
 * Draws one selectable tile in the speed field grid: a one-line title, an optional auto tag and
 * the value text. It keeps no state. The caller supplies isSelected, and a press only reports
 * through onClick.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings

// Selectable tile: a title with an optional "auto" tag above the shown value.
@Composable
internal fun Tile(
    title: String,
    automatic: Boolean,
    shown: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette

    // One shape is shared by the background and the border, so the selection ring follows the same
    // rounded corners.
    val tileShape = RoundedCornerShape(14.dp)

    // An unselected tile gets a 0dp border in the panel color, so only the selected tile shows the
    // 2dp accent ring. The 58dp minimum height stops short values from making the tile shorter
    // than that.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 58.dp)
            .background(compose(palette.panel), tileShape)
            .border(
                if (isSelected) 2.dp else 0.dp,
                if (isSelected) compose(palette.accent) else compose(palette.panel),
                tileShape,
            )
            .glassPress(onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // weight(1f) and maxLines = 1 keep the title on one line and leave room for the auto
            // tag.
            Text(
                title,
                color = compose(palette.onGlassSecondary),
                style = systemStyle(FontWeight.Normal, 12.sp),
                modifier = Modifier.weight(1f),
                maxLines = 1,
            )
            if (automatic) {
                // The tag text comes from LocalStrings rather than a parameter, so callers only
                // pass the automatic flag.
                Text(
                    strings["SPEED.auto"],
                    color = compose(palette.accent),
                    style = systemStyle(FontWeight.SemiBold, 11.sp),
                )
            }
        }
        Text(
            shown,
            color = compose(palette.onGlass),
            style = roundedStyle(FontWeight.SemiBold, 20.sp),
        )
    }
}
