package evvirel.videodelay.ui.console

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import evvirel.videodelay.domain.EmplacementID

/**
 * Forwards to Tile with no tap action.
 */
@Composable
internal fun ArrangedTile(container: ConsoleContainerApi, id: EmplacementID, modifier: Modifier) { Tile(container, id, modifier) }

/// Split: band 0 holds the leading pictures and the other band the trailing ones,
/// each laid out as a run across the split direction.
@Composable
private fun splitCell(container: ConsoleContainerApi, id: EmplacementID, inner: Modifier) = Tile(container, id, inner)

/**
 * One band of a split. The band index picks the list and also names the share entry, so each band
 * keeps its own resized shares.
 */
@Composable
internal fun SplitTile(
    container: ConsoleContainerApi,
    leading: List<EmplacementID>,
    trailing: List<EmplacementID>,
    horizontal: Boolean,
    name: String,
    shares: Map<String, List<Float>>,
    index: Int,
    modifier: Modifier,

    ) {
    Box(modifier) {
        // Index 0 takes the leading list and any other index the trailing one; the run goes across
        // the split direction, named per band, as "main.band1".
        Run(container, if (index == 0) leading else trailing, !horizontal, "$name.band$index", shares, null) { id, inner ->
            splitCell(container, id, inner)
        }
    }
}

@Composable
private fun gridCell(container: ConsoleContainerApi, cell: EmplacementID?, inner: Modifier) {
    // A null cell is drawn as a Spacer, so it still occupies its place.
    if (cell != null) Tile(container, cell, inner) else Spacer(inner)
}

/// The grid: one row of pictures laid out as a run of columns; when padded, a lone picture
/// gets an empty cell beside it.
@Composable
internal fun GridPictures(
    container: ConsoleContainerApi,
    name: String,
    shares: Map<String, List<Float>>,
    pictures: List<EmplacementID>,
    padded: Boolean,
    modifier: Modifier,

    ) {
    // Only a lone picture is padded: with padded set, [a] becomes [a, null], so the picture shares
    // the row with an empty cell; two or more pictures pass unchanged.
    val cells: List<EmplacementID?> = if (padded && pictures.size == 1) pictures + null else pictures
    Box(modifier) {
        // Every GridPictures call with the same name reads and writes the same "<name>.columns"
        // share entry.
        Run(container, cells, true, "$name.columns", shares, null) { cell, inner ->
            gridCell(container, cell, inner)
        }
    }
}

/**
 * Always passes padded as true; an index outside rows throws.
 */
@Composable
private fun gridRow(row: @Composable (List<EmplacementID>, Boolean, Modifier) -> Unit, rows: List<List<EmplacementID>>, index: Int, modifier: Modifier) =
    row(rows[index], true, modifier)
