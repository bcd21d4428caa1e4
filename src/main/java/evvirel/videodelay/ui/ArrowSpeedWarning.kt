/*
 * Draws a warning row: a 20dp warning icon and bold 20sp text, both in the palette's warning
 * color. The icon has a null description, so only the text is announced.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun Warning(text: String) {
    val palette = LocalStyle.current.palette
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(AppIcons.warning, null, Modifier.size(20.dp), tint = palette.warning.compose())
        Text(text, color = palette.warning.compose(), style = systemStyle(FontWeight.Bold, 20.sp))
    }
}
