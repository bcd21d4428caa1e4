/*
 * Renders the heading shared by questionnaire pages: a full-width column with the title at 30sp
 * bold over the note at 19sp, 8dp between them and 24dp below before the page content starts.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lays out a bold title above a secondary note in a column.
@Composable
internal fun Heading(title: String, note: String) {
    // Both text colors come from the current style's palette, so the heading follows whatever
    // LocalStyle provides at the call site.
    val palette = LocalStyle.current.palette
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(title, color = palette.onGlass.compose(), style = systemStyle(FontWeight.Bold, 30.sp))
        Text(note, color = palette.onGlassSecondary.compose(), style = systemStyle(FontWeight.Normal, 19.sp))
    }
}
