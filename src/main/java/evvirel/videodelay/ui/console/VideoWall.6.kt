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
import evvirel.videodelay.ui.localStyle
import evvirel.videodelay.ui.localization.localStrings

@Composable
private fun rememberGuideEditor(
    container:  ConsoleContainerApi,
    id:         EmplacementID,
): GuideEditor {
    // One stable object per (container, id): the editor reads the live emplacement whenever a
    // member is invoked.
    return remember(container, id) {
        // The console is read once, when the editor is created. It is re-read only when container
        // or id changes.
        val console = container.console
        // Every member casts the looked-up emplacement to non-null, so id must stay in
        // console.state.emplacements while this editor is in use. A missing id throws on the next
        // call.
        GuideEditor(
            current      = { (console.state.emplacements[id] as Emplacement).guides },
            canAdd       = { !(console.state.emplacements[id] as Emplacement).guides.isFull },
            nextColor    = {
                (console.state.emplacements[id] as Emplacement).guides.guides.lastOrNull()
                    ?.colorIndex.let { (it ?: -1L) + 1L }
            },
            addParallel  = { console.addParallelGuide(id) },
            addFan       = { guide, anchor, cursor -> console.addFanGuide(id, guide, anchor, cursor) },
            trackCursor  = { },
            setSpacing   = { guide, spacing -> console.setGuideSpacing(id, guide, spacing) },
            remove       = { guide -> console.removeGuide(id, guide) },
        )
    }
}

/**
 * A click toggles the grid on or off. The attached menu picks the preset.
 */
@Composable
private fun GridButton(container: ConsoleContainerApi, id: EmplacementID, grid: GridSpec) {
    val strings = localStrings.current
    val palette = localStyle.current.palette
    val console = container.console
    LayerButton(
        name    = strings.get("ACTION.grid"),
        icon    = AppIcons.grid,
        isOn    = grid.isOn,
        help    = strings.get("CONSOLE.gridHelp"),
        onClick = remember(console, id) { { console.toggleGrid(id) } },
    ) { close ->
        MenuHeader(strings.get("CONSOLE.gridInfo"))
        // The checkmark uses identity (===). A grid that equals a preset but is a different
        // instance shows no entry as chosen.
        GridChoice(strings, strings.get("GRID.auto"), Grid.Auto, isChosen = grid === Grid.Auto, console, id, close)
        GridChoice(strings, strings.get("GRID.equalParts"), Grid.EqualParts, isChosen = grid === Grid.EqualParts, console, id, close)
        GridChoice(strings, strings.get("GRID.third"), Grid.Third, isChosen = grid === Grid.Third, console, id, close)
        GridChoice(strings, strings.get("GRID.thirdDiagonal"), Grid.ThirdDiagonal, isChosen = grid === Grid.ThirdDiagonal, console, id, close)
        GridChoice(strings, strings.get("GRID.goldenDiagonal"), Grid.GoldenDiagonal, isChosen = grid === Grid.GoldenDiagonal, console, id, close)
        GridChoice(strings, strings.get("GRID.thirdGolden"), Grid.ThirdGolden, isChosen = grid === Grid.ThirdGolden, console, id, close)
        GridChoice(strings, strings.get("GRID.spiral"), Grid.Spiral, isChosen = grid === Grid.Spiral, console, id, close)
        GridChoice(strings, strings.get("GRID.isoPlanes"), Grid.IsoPlanes, isChosen = grid === Grid.IsoPlanes, console, id, close)
        GridChoice(strings, strings.get("GRID.dense"), Grid.Dense, isChosen = grid === Grid.Dense, console, id, close)
    }
}

@Composable
private fun MenuHeader(title: String) {
    Text(
        text     = title,
        style    = ConsoleFont.captionSemibold,
        color    = localStyle.current.palette.onGlassSecondary.compose(),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
    )
}

@Composable
private fun MenuChoice(title: String, isChosen: Boolean, onClick: () -> Unit) {
    val palette = localStyle.current.palette
    DropdownMenuItem(
        onClick = onClick,
        leadingIcon = {
            Text(
                text  = if (isChosen) "✓" else "  ",
                style = Typography.body,
                color = palette.onGlass.compose(),
            )
        },
        text = {
            Text(title, style = Typography.body, color = palette.onGlass.compose())
        },
    )
}
