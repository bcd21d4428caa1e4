/*
 * Renders a dropdown menu choice whose leading slot is text rather than an icon. The slot shows a
 * check character when chosen and two spaces otherwise, so titles keep roughly the same start.
 * Both the slot and the title use the console body font in the onGlass colour.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.ui.AppIcons
import evvirel.videodelay.ui.GuideEditor
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.localization.LocalStrings

// The same choice with a text checkmark, not used: [MenuChoice] draws the checkmark icon.
@Composable
private fun MenuChoiceText(title: String, isChosen: Boolean, onClick: () -> Unit) {
    val palette = LocalStyle.current.palette
    // A tap only calls onClick, so closing the menu is up to the caller.
    DropdownMenuItem(
        onClick = onClick,
        leadingIcon = {
            Text(
                text  = if (isChosen) "✓" else "  ",
                style = ConsoleFont.body,
                color = palette.onGlass.compose(),
            )
        },
        text = {
            Text(title, style = ConsoleFont.body, color = palette.onGlass.compose())
        },
    )
}
