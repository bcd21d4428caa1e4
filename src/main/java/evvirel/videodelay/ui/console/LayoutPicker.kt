/*
 * Builds the console bar's layout control in Compose. LayoutPicker reads the console's state flow
 * and gets the offered arrangements from ConsoleLayout.catalogue. It draws a capsule button that
 * flips a local open flag, and that flag shows or hides a DropdownMenu holding LayoutPanel. Each
 * panel row calls the console (choose or focus) and then close, which clears the picker's flag.
 * LayoutGlyph turns the rectangles from LayoutGlyphGeometry into a small thumbnail, scaling glyph
 * units to pixels.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.AppIcons
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.CapsuleShape
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.glassPress
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * The bar's layout control: the current layout's glyph and name as a labelled dropdown, offering the available
 * arrangements, a focus on one occupied emplacement, or the overview.
 */
@Composable
fun LayoutPicker(container: ConsoleContainerApi, onOpenChange: (Boolean) -> Unit = {}) {
    val console = container.console
    val state by console.stateFlow.collectAsState()
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // Open state is local to this composition. The bar press toggles it, and both the menu's
    // dismiss and each panel row's close set it back to false.
    var open by remember { mutableStateOf(false) }
    // The effect is keyed only on open, so a caller passing a fresh lambda each recomposition does
    // not restart it. The newest callback is still the one invoked. It also runs once on first
    // composition, so the caller first hears false.
    val currentOnOpenChange by rememberUpdatedState(onOpenChange)
    // Reports every open and close to the caller.
    LaunchedEffect(open) { currentOnOpenChange(open) }
    // With an empty catalogue the picker draws nothing at all. The open state and the effect above
    // are still set up, because they come before the return.
    val entries = ConsoleLayout.catalogue(state)
    if (entries.isEmpty()) return
    Box {
        ConsoleHelp(text = strings["CONSOLE.layoutMenu"]) {
            // The press toggles rather than opens, so pressing the bar while the menu shows closes
            // it.
            Row(
                Modifier
                    .height(BAR_ITEM_HEIGHT)
                    .focusRing(CapsuleShape)
                    .barGlass()
                    .glassPress({ open = !open })
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LayoutGlyph(state.layout)
                Text(
                    strings[L.Console.layoutName(state.layout)],
                    color = palette.onGlass.compose(),
                    maxLines = 1,
                    style = ConsoleFont.body,
                )
                Icon(AppIcons.chevronDown, null, Modifier.size(16.dp), palette.onGlassSecondary.compose())
            }
        }
        // The menu is anchored to the enclosing Box, so it drops from the bar item. Tapping
        // outside it runs the dismiss lambda, which clears open.
        DropdownMenu(
            open, { open = false }, shape = RoundedCornerShape(14.dp),
            containerColor = palette.popover.compose(),
            border = BorderStroke(1.dp, palette.hairline.compose()),
        ) {
            // Passing close lets any row's action collapse the menu after it updates the console.
            LayoutPanel(container, state, entries, close = { open = false })
        }
    }
}

/**
 * One source's dropdown: the named arrangements, each a row over its glyph, then pinning one window, then the
 * overview.
 */
@Composable
fun LayoutPanel(
    container: ConsoleContainerApi,
    state: ConsoleState,
    entries: List<ConsoleLayout>,
    close: () -> Unit,
) {
    val console = container.console
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // The arrangement the state currently calls for; its row carries the auto badge.
    val applied = ConsoleLayout.wanted(state)
    Column(
        Modifier.widthIn(min = 280.dp).padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        for (entry in entries) {
            // Two marks can land on rows here. Current highlights the layout the state holds now,
            // while the auto badge follows wanted. They may fall on different rows or on the same
            // one.
            val current = entry == state.layout
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(7.dp))
                    .background(if (current) palette.accentMuted.compose() else Color.Transparent)
                    .glassPress({ console.choose(entry); close() })
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LayoutGlyph(entry)
                Text(
                    strings[L.Console.layoutName(entry)],
                    Modifier.weight(1f),
                    color = if (current) palette.accent.compose() else palette.onGlass.compose(),
                    style = ConsoleFont.body,
                )
                if (entry == applied) {
                    Text(
                        strings["CONSOLE.layoutAuto"],
                        Modifier.clip(CapsuleShape).background(palette.accentMuted.compose())
                            .padding(horizontal = 7.dp, vertical = 2.dp),
                        color = palette.accent.compose(), style = ConsoleFont.captionSemibold,
                    )
                }
            }
        }
        // Divider, then the focus section.
        Box(Modifier.padding(vertical = 4.dp).fillMaxWidth().height(1.dp).background(palette.hairline.compose()))
        Text(
            strings["CONSOLE.layoutFocus"],
            Modifier.padding(start = 8.dp, bottom = 2.dp),
            color = palette.onGlassSecondary.compose(), style = ConsoleFont.captionSemibold,
        )
        // Focus rows follow the order of allCases and list only emplacements whose link is
        // occupied. With no occupied emplacement, the section shows just its heading and the
        // overview row.
        for (id in EmplacementID.allCases) {
            if (!state.emplacements[id].link.isOccupied) continue
            // A focus row is highlighted when the held layout equals the focus layout built for
            // that id.
            val current = state.layout == ConsoleLayout.focus(id)
            SimpleRow(ConsoleWindowRules.name(id, state), current) { console.focus(id); close() }
        }
        // The overview row is never highlighted. It passes null to focus, the same call the
        // emplacement rows make with an id.
        SimpleRow(strings["CONSOLE.layoutOverview"], isCurrent = false) { console.focus(null); close() }
    }
}

/**
 * Plain text row for the focus section, styled like an arrangement row but with no glyph and no
 * badge.
 */
@Composable
private fun SimpleRow(title: String, isCurrent: Boolean, action: () -> Unit) {
    val palette = LocalStyle.current.palette
    Text(
        title,
        Modifier.fillMaxWidth().clip(RoundedCornerShape(7.dp))
            .background(if (isCurrent) palette.accentMuted.compose() else Color.Transparent)
            .glassPress(action).padding(horizontal = 8.dp, vertical = 5.dp),
        color = if (isCurrent) palette.accent.compose() else palette.onGlass.compose(),
        style = ConsoleFont.body,
    )
}

/**
 * Glyph geometry is laid out in these abstract units. The same numbers also set the canvas size in
 * dp, so the glyph is 19 by 14 dp with a 1.5-unit gap between blocks.
 */
private const val GLYPH_WIDTH = 19f
private const val GLYPH_HEIGHT = 14f
private const val GLYPH_GAP = 1.5f

/**
 * The arrangement, drawn from [LayoutGlyphGeometry] in the secondary ink colour.
 */
@Composable
fun LayoutGlyph(layout: ConsoleLayout, modifier: Modifier = Modifier) {
    val ink = LocalStyle.current.palette.onGlassSecondary.compose()
    Canvas(modifier.size(width = GLYPH_WIDTH.dp, height = GLYPH_HEIGHT.dp)) {
        // Unit is pixels per glyph unit, taken from the measured width. At density 2 the canvas is
        // 38 px wide, so unit is 2. A block spanning 0 to 9 then becomes 18 px wide, and the
        // 1.5-unit corner radius becomes 3 px.
        val unit = size.width / GLYPH_WIDTH
        val radius = CornerRadius(1.5f * unit, 1.5f * unit)
        // Blocks are asked for in the same units as the canvas size, so multiplying each edge by
        // unit maps them straight onto the drawing.
        for (block in LayoutGlyphGeometry.blocks(layout, GLYPH_WIDTH, GLYPH_HEIGHT, GLYPH_GAP))
            drawRoundRect(
                ink,
                topLeft = Offset(block.left * unit, block.top * unit),
                size = Size((block.right - block.left) * unit, (block.bottom - block.top) * unit),
                cornerRadius = radius,
            )
    }
}
