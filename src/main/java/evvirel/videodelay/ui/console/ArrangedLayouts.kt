/*
 * Picks how the console's video tiles are arranged from the console layout and the number of
 * emplacement ids, then builds that arrangement from resizable runs of bands. Split layouts go to
 * Split, which runs two bands that each hold a SplitTile. The quad grid goes to Grid, which holds
 * up to two rows of GridPictures. Stacked and every other layout become one vertical or horizontal
 * Run of tiles. Each Run has a key built from the layout's string form; its band fractions are
 * looked up under that key in the shared shares map, which RunBands receives as a mutable map.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.SecondaryEdge
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.compose

// MARK: - Dispatch

@Composable
internal fun Arranged(
    container: ConsoleContainerApi,
    state:     ConsoleState,
    ids:       List<EmplacementID>,
    shares:    Map<String, List<Float>>
) {
    val palette = LocalStyle.current.palette
    val layout = state.layout
    // The layout's string form is the prefix of every shares key, so each layout keeps its own
    // stored sizes.
    val name = layout.toString()

    val tile: @Composable (EmplacementID, Modifier) -> Unit = { id, modifier ->
        ArrangedTile(container, id, modifier)
    }

    when {
        // With no ids, only the canvas background fills the space.
        ids.isEmpty() ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(palette.canvas.compose())
            )

        // oneAndTwo needs at least three ids: the first id forms the leading band and the rest
        // form the trailing band. Secondaries on the trailing edge give a side-by-side split;
        // otherwise the bands sit one above the other. With fewer ids, this branch is skipped and
        // the final horizontal Run is used.
        layout is ConsoleLayout.oneAndTwo && ids.size >= 3 -> {
            val trailing = layout.secondaries == SecondaryEdge.trailing
            Split(
                container, state, ids,
                horizontal = trailing,
                leading    = listOf(ids[0]),
                trailing   = ids.drop(1),
                shares     = shares
            )
        }

        // columnsOfTwo and rowsOfTwo need exactly four ids: the first two lead and the last two
        // trail. Any other count falls through to the final horizontal Run.
        layout is ConsoleLayout.columnsOfTwo && ids.size == 4 ->
            Split(
                container, state, ids,
                horizontal = true,
                leading    = ids.take(2),
                trailing   = ids.takeLast(2),
                shares     = shares
            )

        layout is ConsoleLayout.rowsOfTwo && ids.size == 4 ->
            Split(
                container, state, ids,
                horizontal = false,
                leading    = ids.take(2),
                trailing   = ids.takeLast(2),
                shares     = shares
            )

        // This branch matches any id count; Grid itself uses at most four ids.
        layout == ConsoleLayout.grid2x2 ->
            Grid(container, ids, name, shares)

        layout == ConsoleLayout.stacked ->
            Run(container, ids, horizontal = false, key = name, shares = shares, content = tile)

        else ->
            Run(container, ids, horizontal = true, key = name, shares = shares, content = tile)
    }
}

// MARK: - Resizable container

@Composable
private fun Split(
    container: ConsoleContainerApi,
    state:     ConsoleState,
    ids:       List<EmplacementID>,
    horizontal: Boolean,
    leading:   List<EmplacementID>,
    trailing:  List<EmplacementID>,
    shares:    Map<String, List<Float>>
) {
    // Band weights come from the layout; a missing value counts as 1, so a null result gives two
    // equal bands.
    val bandShares = state.layout.bandShares(ids, state)
    val name = state.layout.toString()

    // The ".bands" suffix stores the outer two fractions apart from the fractions stored inside
    // each band.
    Run(
        container,
        items    = listOf(0, 1),
        horizontal = horizontal,
        key      = "$name.bands",
        shares   = shares,
        defaults = listOf((bandShares?.leading ?: 1L).toFloat(), (bandShares?.trailing ?: 1L).toFloat())
    ) { index, modifier ->
        SplitTile(
            container  = container,
            leading    = leading,
            trailing   = trailing,
            horizontal = horizontal,
            name       = name,
            shares     = shares,
            index      = index,
            modifier   = modifier
        )
    }
}

// MARK: - Quad grid

@Composable
private fun Grid(
    container: ConsoleContainerApi,
    ids:       List<EmplacementID>,
    name:      String,
    shares:    Map<String, List<Float>>
) {
    // Example: five ids give rows [a,b] and [c,d], while three ids give [a,b] and [c].
    val rows = ids.take(4).chunked(2)

    val row: @Composable (List<EmplacementID>, Boolean, Modifier) -> Unit = { pictures, padded, modifier ->
        GridPictures(container, name, shares, pictures, padded, modifier)
    }
    // rows holds at most two chunks, so here it holds exactly two. The second row is passed padded
    // = true.
    if (rows.size > 1) {
        Run(container, listOf(0, 1), horizontal = false, key = "$name.rows", shares = shares) { index, modifier ->
            if (index < rows.size) {
                row(rows[index], index == 1, modifier)
            }
        }
    } else {
        // A single row of one or two ids fills the whole space without a resizable Run.
        row(rows.firstOrNull() ?: emptyList(), false, Modifier.fillMaxSize())
    }
}

// MARK: - Run of bands

@Composable
internal fun <T> Run(
    container:  ConsoleContainerApi,
    items:      List<T>,
    horizontal: Boolean,
    key:        String,
    shares:     Map<String, List<Float>>,
    defaults:   List<Float>? = null,
    content:    @Composable (T, Modifier) -> Unit
) {
    val count = items.size
    // Without explicit defaults every band gets the same weight.
    val base = defaults ?: List(count) { 1f }
    // The floor of 1 avoids dividing by zero. Example: defaults [3,1] give [0.75,0.25], while
    // defaults summing below 1, such as [0.2,0.2], stay [0.2,0.2].
    val total = base.sum().coerceAtLeast(1f)
    // Stored shares win only when they match the current band count.
    val fractions = shares[key]?.takeIf { it.size == count } ?: base.map { it / total }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // shares is cast to MutableMap and handed to RunBands together with the key, the fractions
        // and the items.
        RunBands(horizontal, count, fractions, container, shares as MutableMap<String, List<Float>>, key, items, content)
    }
}
