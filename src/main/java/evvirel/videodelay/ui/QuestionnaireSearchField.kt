/*
 * Provides the search input for the sports list: a rounded pill with a leading search icon, a
 * placeholder or the typed query, and a trailing clear button. The caller owns the query. Every
 * edit, including clearing, goes out through onChange and shows only once the caller passes the
 * new query back.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings

// Pill-shaped search input; the placeholder shows while the query is empty and a clear button while it is not.
@Composable
internal fun SearchField(query: String, onChange: (String) -> Unit) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // The first padding sits outside the clip, leaving a 16dp gap under the pill; the last sits
    // inside the background and insets the content.
    Row(
        modifier = Modifier
            .padding(bottom = 16.dp)
            .fillMaxWidth()
            .clip(CircleShape)
            .background(palette.panel.compose())
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(Icons.Rounded.Search, contentDescription = null, tint = palette.onGlassSecondary.compose())
        // Weight 1f gives the text area all the width left between the search icon and the clear
        // button, with 10dp spacing on each side.
        Box(modifier = Modifier.weight(1f)) {
            // Stacked under the field in the Box, so the placeholder shows through only while
            // nothing is typed.
            if (query.isEmpty()) {
                Text(
                    strings["QUESTIONNAIRE.search"],
                    color = palette.onGlassSecondary.compose(),
                    style = systemStyle(FontWeight.Normal, 17.sp)
                )
            }
            // Kept to one line, with no auto-capitalization and no autocorrect, so the query
            // reaches onChange exactly as typed.
            BasicTextField(
                value = query,
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontSize = 17.sp, color = palette.onGlass.compose()),
                cursorBrush = SolidColor(palette.accent.compose()),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None, autoCorrect = false, imeAction = ImeAction.Done),
                singleLine = true
            )
        }
        if (query.isNotEmpty()) {
            // Sending an empty string through onChange empties the caller's query, which brings
            // back the placeholder and removes this button.
            IconButton(onClick = { onChange("") }, modifier = Modifier.size(24.dp)) {
                Icon(
                    Icons.Rounded.Cancel, null, tint = palette.onGlassSecondary.compose()
                )
            }
        }
    }
}
