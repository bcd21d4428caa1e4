/*
 * Builds the controls laid over a video tile. These are a grid toggle whose menu sets density and
 * strength, and a lines toggle for guide editing whose menu offers to clear every line. A third
 * button appears only when VideoWallRules returns an expansion for the tile, and it enlarges or
 * shrinks the tile. Guide edits flow from the GuideEditor built by rememberGuideEditor through
 * small private helpers into ConsoleFacade calls tagged with the emplacement ID. Editing mode, the
 * selected guide and the clear confirmation are MutableState objects passed in by the caller; this
 * code only flips them.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.ConsoleFacade
import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.AppIcons
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.localization.Localizer
import kotlin.uuid.Uuid
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.ui.GuideEditor
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.localization.LocalStrings

@Composable
internal fun rememberGuideEditor(
    container:  ConsoleContainerApi,
    id:         EmplacementID,
): GuideEditor {
    // One stable object per (container, id): the editor reads the live emplacement whenever a
    // member is invoked.
    return remember(container, id) {
        // The console is captured once when the editor is built. A different console on the same
        // container is picked up only when container or id changes.
        val console = container.console
        // Every member looks the emplacement up again, so id must stay in
        // console.state.emplacements while this editor is in use. A missing id throws on the next
        // call.
        GuideEditor(
            guides         = { console.state.emplacements[id].guides },
            canAdd         = { !console.state.emplacements[id].guides.isFull },
            nextColorIndex = {
                console.state.emplacements[id].guides.guides.lastOrNull()
                    ?.colorIndex.let { (it ?: -1L) + 1L }
            },
            add            = { guide -> onGuideAdded(console, id, guide) },
            move           = { guide, a, b -> onGuideMoved(console, id, guide, a, b) },
            // Each move is sent to the console as it happens, so there is nothing left to commit.
            commitMove     = { },
            setColor       = { guide, index -> onGuideColorChanged(console, id, guide, index) },
            remove         = { guide -> onGuideRemoved(console, id, guide) },
        )
    }
}

/**
 * A click toggles the grid on or off. The attached menu picks the density and the strength.
 */
@Composable
private fun GridButton(container: ConsoleContainerApi, id: EmplacementID, grid: GridSpec) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    val console = container.console
    // The trailing lambda fills LayerButton's menu parameter, so the grid button always has a
    // menu, while the lines button passes one explicitly.
    LayerButton(
        name    = strings.get("ACTION.grid"),
        icon    = AppIcons.grid,
        isOn    = grid.isOn,
        help    = strings.get("CONSOLE.gridHelp"),
        onClick = remember(console, id) { { console.toggleGrid(id) } },
    ) { close ->
        gridButtonContent(strings, grid, console, id, palette, close)
    }
}

/**
 * A non-clickable caption that labels a group of choices, drawn in the secondary onGlass colour.
 */
@Composable
private fun MenuHeader(title: String) {
    Text(
        text     = title,
        style    = ConsoleFont.captionSemibold,
        color    = LocalStyle.current.palette.onGlassSecondary.compose(),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
    )
}

/**
 * Uses a fixed 14dp check slot, so titles line up whether a row is chosen or not.
 */
@Composable
private fun MenuChoice(title: String, isChosen: Boolean, onClick: () -> Unit) {
    val palette = LocalStyle.current.palette
    DropdownMenuItem(
        onClick = onClick,
        leadingIcon = {
            menuChoiceCheck(isChosen, palette)
        },
        text = {
            menuChoiceTitle(palette, title)
        },
    )
}

/**
 * The inset around the row of tile buttons.
 */
private val TILE_PADDING = 10.dp

@Composable
internal fun overlayContent(
    container: ConsoleContainerApi,
    emplacement: EmplacementID,
    model: Emplacement,
    strings: Localizer,
    console: ConsoleFacade,
    consoleState: State<ConsoleState>,
    isEditingGuides: MutableState<Boolean>,
    selectedGuide: MutableState<Uuid?>,
    palette: Palette,
    isConfirmingClear: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.padding(TILE_PADDING),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(space = 8.dp),
    ) {
        GridButton(container = container, id = emplacement, grid = model.grid)
        // Recomputed from the current console state on every recomposition. Null means no enlarge
        // or shrink button is shown.
        val expansion = VideoWallRules.expansion(state = consoleState.value, id = emplacement)
        // The click lambda is remembered without keys. It therefore keeps the first
        // isEditingGuides and selectedGuide objects it saw, so the caller must keep passing the
        // same ones.
        LayerButton(
            name = strings.get(key = "ACTION.lines"),
            icon = AppIcons.lines,
            isOn = isEditingGuides.value,
            help = strings.get(key = "CONSOLE.linesHelp"),
            onClick = remember {
                {
                    // The check below reads the value that was just written. Turning editing on
                    // leaves any selection as it is.
                    isEditingGuides.value = !isEditingGuides.value
                    // Leaving guide editing also clears the guide selection.
                    if (!isEditingGuides.value) {
                        selectedGuide.value = null
                    }
                }
            },
            menu = { close -> confirmClearMenu(model, strings, palette, isConfirmingClear, close) },
        )
        // The shrinks flag picks the label, icon and help keys together. isOn stays false because
        // this button performs an action rather than toggling a layer.
        expansion?.let { expansion ->
            LayerButton(
                name = strings.get(key = if (expansion.shrinks) "CONSOLE.shrink" else "CONSOLE.enlarge"),
                icon = if (expansion.shrinks) AppIcons.Shrink else AppIcons.Enlarge,
                isOn = false,
                help = strings.get(key = if (expansion.shrinks) "CONSOLE.shrinkHelp" else "CONSOLE.enlargeHelp"),
                onClick = remember(key1 = expansion, key2 = console) {
                    {
                        // The expansion carries its own action. The lambda is rebuilt when a new
                        // expansion or console arrives.
                        expansion.perform(console = console)
                    }
                },
                menu = null,
            )
        }
    }
}

/**
 * Each of these helpers forwards one editor action to the facade, moving the emplacement ID to the
 * last argument.
 */
private fun onGuideAdded(console: ConsoleFacade, emplacement: EmplacementID, guide: Guide) {
    console.addGuide(guide, emplacement)
}

/**
 * Both normalized points are passed through unchanged, in the same order.
 */
private fun onGuideMoved(console: ConsoleFacade, emplacement: EmplacementID, guide: Uuid, a: NormalizedPoint, b: NormalizedPoint) {
    console.moveGuide(guide, a, b, emplacement)
}

/**
 * The index is a Long, matching what the editor's nextColorIndex produces.
 */
private fun onGuideColorChanged(console: ConsoleFacade, emplacement: EmplacementID, guide: Uuid, index: Long) {
    console.setGuideColor(guide, index, emplacement)
}

private fun onGuideRemoved(console: ConsoleFacade, emplacement: EmplacementID, guide: Uuid) {
    console.removeGuide(guide, emplacement)
}

/** The lines button's menu: clearing every line, which asks for a confirmation first. */
@Composable
private fun confirmClearMenu(
    model: Emplacement,
    strings: Localizer,
    palette: Palette,
    isConfirmingClear: MutableState<Boolean>,
    close: () -> Unit,
) {
    // With no line to clear the choice stays disabled.
    DropdownMenuItem(
        text = { menuChoiceTitle(palette, strings.get("CONSOLE.clearLines")) },
        onClick = {
            close()
            isConfirmingClear.value = true
        },
        enabled = model.guides.guides.isNotEmpty(),
    )
}

/**
 * Lists every density, then a divider, then every strength. Each choice applies its value first
 * and then closes the menu.
 */
@Composable
private fun gridButtonContent(
    strings: Localizer,
    grid: GridSpec,
    console: ConsoleFacade,
    id: EmplacementID,
    palette: Palette,
    close: () -> Unit,
) {
    MenuHeader(title = strings.get(key = "CONSOLE.gridDivisions"))
    for (density in GridSpec.Density.allCases) {
        // The title repeats rawValue on both sides, so a rawValue of 4 reads as 4 × 4. The handler
        // is keyed on close too, so a new close callback rebuilds it.
        MenuChoice(title = "${density.rawValue} × ${density.rawValue}", isChosen = density == grid.density, onClick = remember(console, density, id, close) {
            {
                console.setGridDensity(density, id)
                close()
            }
        })
    }
    // The separator line between the two groups, with 4dp of vertical space outside the line.
    Box(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp).fillMaxWidth().height(1.dp).background(compose(color = palette.hairline)),
    )
    MenuHeader(title = strings.get(key = "CONSOLE.gridStrength"))
    // The stored opacity is mapped back to a step with nearest, and that step is the one marked as
    // chosen.
    val current = GridSpec.Strength.nearest(value = grid.opacity)
    for (step in GridSpec.Strength.allCases) {
        MenuChoice(title = strings.get(key = L.Console.gridStrength(step = step)), isChosen = step == current, onClick = remember(console, step, id, close) {
            {
                // Choosing a step writes the step's opacity, not the step itself. The grid then
                // holds a plain opacity that nearest maps back on the next open.
                console.setGridOpacity(step.opacity, id)
                close()
            }
        })
    }
}

/**
 * The shared title text for menu rows, also used by the clear-lines item.
 */
@Composable
private fun menuChoiceTitle(palette: Palette, title: String) {
    Text(
        text = title,
        color = compose(color = palette.onGlass),
        style = ConsoleFont.body,
    )
}
