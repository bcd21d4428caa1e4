package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ===== A 66×48 glass icon tile for a setting: onGlass colour when off, accent colour when on. =====

@Composable
fun ControlTile(title: String, icon: ImageVector, isOn: Boolean, style: Style,
                isEnabled: Boolean = true, onClick: () -> Unit) {
    // The same tint drives both the icon and the title, so the tile's on/off state reads from
    // color alone, and isOn also sets the selected semantics below.
    val tint = (if (isOn) style.palette.accent else style.palette.onGlass).compose()
    // disabled → alpha 0.35, and glassPress is off.
    val tileModifier = Modifier
        .alpha(if (isEnabled) 1f else 0.35f)
        .glassPress(onClick = onClick, enabled = isEnabled, role = Role.Switch)
        .semantics { selected = isOn }
        .size(66.dp, 48.dp)
        .controlGlass(style, RoundedCornerShape(16.dp))
    // The content stacks to 18dp icon + 2dp gap + 11dp line = 31dp, leaving 17dp of the 48dp
    // height for vertical centering.
    Column(
        modifier = tileModifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description is null because the title text beside it already labels the tile
        // for accessibility.
        Icon(icon, null, modifier = Modifier.size(18.dp), tint = tint)
        Spacer(Modifier.size(2.dp))
        // 9sp type with an 11sp lineHeight keeps the text inside the 48dp-tall tile.
        Text(
            text = title,
            modifier = Modifier.width(60.dp),
            color = tint,
            textAlign = TextAlign.Center,
            style = systemStyle(FontWeight.SemiBold, 9.sp).copy(lineHeight = 11.sp),
            // One line, cut with "…" where it does not fit
            softWrap = false,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Start button: icon and text in one row on one centre line, over an accent layer when isProminent. */
@Composable
fun StartButton(title: String, icon: ImageVector, isProminent: Boolean, style: Style,
                modifier: Modifier = Modifier, onClick: () -> Unit) {
    val p = style.palette
    // When prominent, the full onGlass color is used so the label stays readable on the accent
    // layer; otherwise the dimmer secondary color is used.
    val fg = (if (isProminent) p.onGlass else p.onGlassSecondary).compose()
    // The accent is drawn at 0.85 alpha, so the glass underneath still shows through slightly when
    // prominent.
    val tint = p.accent.compose().copy(alpha = 0.85f)
    // drawBehind paints tint above the controlGlass background and below the content.
    val btnModifier = modifier
        .glassPress(onClick = onClick)
        .controlGlass(style)
        .drawBehind { if (isProminent) drawRect(tint) }
        .padding(horizontal = 16.dp, vertical = 11.dp)
    // The padding sits inside drawBehind, so the accent rect fills the whole button, padding
    // included, not just the Row content.
    Row(
        modifier = btnModifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is centred in a fixed 16dp Box first.
        Box(Modifier.size(16.dp), contentAlignment = Alignment.Center) {
            Icon(icon, null, modifier = Modifier.size(16.dp), tint = fg)
        }
        // One line; autoSize sets the type between 10.5 and 15sp
        BasicText(text = title,
            style = systemStyle(FontWeight.SemiBold, 15.sp).copy(color = fg),
            softWrap = false, // one line, no wrapping
            maxLines = 1,
            overflow = TextOverflow.Clip, // Clip as the last resort
            autoSize = TextAutoSize.StepBased(minFontSize = 10.5.sp, maxFontSize = 15.sp, stepSize = 0.5.sp),
        )
    }
}
