package evvirel.videodelay.ui.console

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.AppIcons
import evvirel.videodelay.ui.Style
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.controlGlass
import evvirel.videodelay.ui.glassPress
import evvirel.videodelay.ui.systemStyle
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import evvirel.videodelay.ui.LocalStyle

// MARK: - Menu rows

/** Leading slot of a menu choice: a checkmark when the choice is the chosen one. */
@Composable
internal fun menuChoiceCheck(isChosen: Boolean, palette: Palette) {
    // The 14 dp box is kept even when the row is not chosen, so chosen and unchosen rows line up.
    Box(
        modifier = Modifier.size(14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only the icon depends on isChosen; the box around it is always present.
        if (isChosen) {
            Icon(
                imageVector = AppIcons.checkmark, contentDescription = null,
                tint = palette.accent.compose(), modifier = Modifier.size(14.dp),
            )
        }
    }
}

// MARK: - Layer button (the whole glass capsule owns the context menu)

/**
 * One layer, rendered as a small glass capsule: icon over name.
 */
@Composable
private fun layerButtonContent(
    style: Style, ink: Color, name: String, icon: ImageVector,
    onClick: () -> Unit,
    menuOpen: MutableState<Boolean>, menu: (@Composable (dismiss: () -> Unit) -> Unit)?,
) {
    // The capsule has a fixed 54×40 dp size, whatever the name's length.
    var layerModifier = Modifier.size(54.dp, 40.dp).controlGlass(style, RoundedCornerShape(10.dp))
    // Without a menu, no secondary-click handler is attached, and a secondary click on the capsule
    // does nothing.
    if (menu != null) {
        // remember has no key, so this lambda keeps the menuOpen passed on first composition and
        // stays the same instance across recompositions.
        val openMenu = remember { { menuOpen.value = true } }
        // The secondary-click handler is chained before glassPress, so it sits outside the press
        // handling in the modifier chain.
        layerModifier = layerModifier.onSecondaryClick(openMenu)
    }
    layerModifier = layerModifier.glassPress(onClick)

    Column(
        modifier = layerModifier, verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon carries the name as its content description. The label below shows the same
        // text.
        Icon(
            imageVector = icon, contentDescription = name, tint = ink,
            modifier = Modifier.size(16.dp),
        )
        // maxLines = 1 keeps a long name to one line inside the fixed 54×40 dp capsule.
        Text(text = name, color = ink, maxLines = 1, style = systemStyle(FontWeight.Medium, 10.sp))
    }
}

/** Dropdown content of a layer button: the menu gets a callback that closes it. */
@Composable
private fun ColumnScope.layerButtonMenuContent(
    menuOpen: MutableState<Boolean>, menu: (@Composable (dismiss: () -> Unit) -> Unit)?,
) {
    // A null menu renders no dropdown content.
    if (menu != null) {
        // Same unkeyed remember: it keeps the first menuOpen passed in.
        val dismiss = remember { { menuOpen.value = false } }
        // The menu gets the dismiss callback, so an item can close the menu through the same
        // menuOpen holder.
        menu(dismiss)
    }
}

/** Whether a layer button's menu is open, so that the tile keeps showing the buttons. */
internal val LocalMenuShown = compositionLocalOf { mutableStateOf(false) }

// A layer toggle button with help text; a secondary click opens its dropdown menu.
@Composable
internal fun LayerButton(
    name: String,
    icon: ImageVector,
    isOn: Boolean,
    help: String,
    onClick: () -> Unit,
    menu: (@Composable (dismiss: () -> Unit) -> Unit)?,
) {
    val s = LocalStyle.current
    val p = s.palette
    // Each button owns its own open flag. It is passed as a holder so the capsule can open the
    // menu and its items can close it.
    val menuOpenState = remember { mutableStateOf(false) }
    var menuOpen by menuOpenState
    // Opening the menu takes the pointer's hover from the tile; while it is open the tile keeps its controls.
    val menuShown = LocalMenuShown.current
    // The effect stays in composition only while the menu is open, so closing it disposes the
    // effect and sets menuShown back to false. Keyed on Unit, it runs once each time the menu
    // opens.
    if (menuOpen) DisposableEffect(Unit) { menuShown.value = true; onDispose { menuShown.value = false } }
    // Icon and label share this tint, so an active layer shows in accent colour.
    val ink = compose(if (isOn) p.accent else p.onGlass)
    Box {
        ConsoleHelp(help) {
            // The whole capsule sits inside ConsoleHelp, so the help text covers both icon and
            // label.
            layerButtonContent(s, ink, name, icon, onClick, menuOpenState, menu)
        }
        // The menu sits in the same Box as the button so it opens anchored to it. Items get a
        // close callback, so choosing one can hide the menu too.
        DropdownMenu(
            expanded = menuOpen,
            onDismissRequest = { menuOpen = false },
            shape = RoundedCornerShape(10.dp),
            containerColor = compose(p.popover),
        ) { layerButtonMenuContent(menuOpenState, menu) }
    }
}
