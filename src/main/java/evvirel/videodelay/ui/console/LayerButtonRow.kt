/*
 * Draws a layer toggle as a rounded row of icon and label, wrapped in console help. A primary
 * click runs onClick, and a secondary press opens a dropdown whose content receives a callback
 * that closes it. One remembered Boolean holds the open state: the private onSecondaryPress
 * modifier sets it true, and both the dropdown's dismiss request and the menu's close callback set
 * it false.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.compose

// The same toggle as a plain row of icon and label, not used: [LayerButton] draws the glass capsule.
@Composable
private fun LayerButtonRow(
    name: String,
    icon: ImageVector,
    isOn: Boolean,
    help: String,
    onClick: () -> Unit,
    menu: @Composable (close: () -> Unit) -> Unit,
) {
    val s = LocalStyle.current
    val p = s.palette
    // The open flag belongs to this call site and survives recomposition. Unlike LayerButton, it
    // is never published to LocalMenuShown, so the tile is not told when this menu is open.
    var menuOpen by remember { mutableStateOf(false) }
    // The same ink tints the icon and the label: accent when on, onGlass when off.
    val ink = compose(if (isOn) p.accent else p.onGlass)
    Box {
        ConsoleHelp(help) {
            val shape = RoundedCornerShape(10.dp)
            // Modifier order matters here. Clip comes before clickable so the press ripple stays
            // inside the rounded shape. Padding comes last, so the padded area still counts as
            // part of the click and secondary-press target.
            Row(
                modifier = Modifier
                    .clip(shape)
                    .clickable(onClick = onClick)
                    .onSecondaryPress { menuOpen = true }
                    .padding(
                        horizontal = 10.dp,
                        vertical = 8.dp,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The icon has no content description because the label beside it already carries
                // the name.
                Icon(icon, null, tint = ink, modifier = Modifier.size(17.dp))
                Text(name, color = ink, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
        // The menu is a sibling of the row in the same Box, so it anchors to the row's position.
        DropdownMenu(
            expanded = menuOpen,
            onDismissRequest = { menuOpen = false },
            shape = RoundedCornerShape(10.dp),
            containerColor = compose(p.popover),
        ) { menu { menuOpen = false } }
    }
}

// Runs the action when a pointer press comes with the secondary button held.
private fun Modifier.onSecondaryPress(action: () -> Unit): Modifier = pointerInput(Unit) {
    // Keyed on Unit, the gesture coroutine starts once and keeps the first action it was given.
    // Here that action only writes remembered state.
    awaitPointerEventScope {
        // The loop never exits by itself and ends only when the pointerInput coroutine is
        // cancelled.
        while (true) {
            val event = awaitPointerEvent()
            // Events are only observed, never consumed. A Press with the secondary button among
            // the held buttons fires the action, while primary-only presses, moves and releases
            // are ignored.
            if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                action()
            }
        }
    }
}
