/*
 * Draws one questionnaire answer as a rounded panel row: a gradient icon tile, a title that takes
 * the free width, and a trailing indicator. isOn drives the highlight, a 20% accent fill and a 90%
 * accent border, both fully transparent when off. chevron chooses between a navigation row (Button
 * role, arrow) and a toggle row (Checkbox role, filled or empty circle). isEnabled dims the row to
 * 32% opacity and turns selection off.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A selectable answer row with a tinted icon tile, a title, and a trailing
// chevron or check indicator.
@Composable
internal fun AnswerRow(
    icon: AnswerIcon,
    title: String,
    isOn: Boolean,
    chevron: Boolean,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    val palette = LocalStyle.current.palette
    val tint = palette.accent.compose()
    // The same shape is used for clip and border, so the border follows the clipped corners.
    val rowShape = RoundedCornerShape(16.dp)
    // Order matters here. The bottom padding comes first, so the 10 dp gap under each row is
    // neither tinted nor clickable. clip comes before the backgrounds, so the fills stay inside
    // the corners. The last padding sits inside selectable, so the whole padded row is the touch
    // target. When off, the tint and border stay in the chain at alpha 0 instead of being removed.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier
            .padding(bottom = 10.dp)
            .fillMaxWidth()
            .alpha(if (isEnabled) 1f else 0.32f)
            .clip(rowShape)
            .background(palette.panel.compose())
            .background(tint.copy(alpha = if (isOn) 0.20f else 0f))
            .border(2.dp, tint.copy(alpha = if (isOn) 0.90f else 0f), rowShape)
            .selectable(
                selected = isOn,
                enabled = isEnabled,
                role = if (chevron) Role.Button else Role.Checkbox,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp, vertical = 13.dp),
    ) {
        // Rounded-square colored tile with a white glyph.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(Brush.verticalGradient(listOf(icon.tint.copy(alpha = 0.85f), icon.tint))),
        ) {
            // The tile's background runs from the icon tint at 85% alpha at the top to full tint
            // at the bottom. The glyph has no description because the title names the row.
            Icon(icon.vector, contentDescription = null, tint = Color.White, modifier = Modifier.size(24.dp))
        }
        Text(
            text = title,
            style = systemStyle(FontWeight.Medium, 19.sp),
            color = palette.onGlass.compose(),
            modifier = Modifier.weight(1f),
        )
        // Chevron rows show no selection mark even when isOn is true. Selection there is shown
        // only by the fill and border.
        if (chevron) {
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                tint = palette.onGlassSecondary.compose(),
            )
        } else {
            // In toggle rows, isOn picks both the glyph and its tint: a check in the accent colour
            // when on, an empty circle in the secondary colour when off.
            Icon(
                if (isOn) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (isOn) tint else palette.onGlassSecondary.compose(),
            )
        }
    }
}
