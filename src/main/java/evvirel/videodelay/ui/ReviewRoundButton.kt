/*
 * Two small glass controls for the review screen: a 44 dp circular icon button and a one-line text
 * pill. Both take their colors and glass treatment from LocalStyle.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A disabled button is drawn at 35% opacity, and glassPress gets the same enabled flag. The label
 * reaches assistive technology only through the semantics modifier.
 */
@Composable
internal fun RoundButton(icon: ImageVector, label: String, tint: Color, enabled: Boolean, onClick: () -> Unit) {
    val style = LocalStyle.current
    Box(
        Modifier
            .alpha(if (enabled) 1f else 0.35f)
            .glassPress(enabled = enabled, onClick = onClick)
            .semantics { contentDescription = label }
            .size(44.dp)
            .circleGlass(style),
        contentAlignment = Alignment.Center,
    ) {
        // The label is exposed through semantics, so the icon itself carries no description.
        Icon(icon, null, modifier = Modifier.size(18.dp), tint = tint)
    }
}

/**
 * Because maxLines is 1, long text stays on a single line instead of making the pill taller.
 */
@Composable
internal fun OriginPill(text: String) {
    val style = LocalStyle.current
    Text(
        text = text,
        color = style.palette.onGlassSecondary.compose(),
        style = systemStyle(FontWeight.Medium, 11.sp),
        maxLines = 1,
        modifier = Modifier
            .controlGlass(style)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    )
}
