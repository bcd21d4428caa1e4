package evvirel.videodelay.ui.console

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.ConsoleFacade
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.SecondaryEdge
import evvirel.videodelay.ui.AppIcons
import evvirel.videodelay.ui.GuideCanvas
import evvirel.videodelay.ui.GuideEditor
import evvirel.videodelay.ui.GuidePalette
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.OverlayLayer
import evvirel.videodelay.ui.Style
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.console.ConsoleFont.tabular
import evvirel.videodelay.ui.controlGlass
import evvirel.videodelay.ui.glassPress
import evvirel.videodelay.ui.localStyle
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.localization.Localizer
import evvirel.videodelay.ui.localization.localStrings
import evvirel.videodelay.ui.systemStyle
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.uuid.Uuid

private val GAP = 2.dp

// Proposal bar (when a proposal is pending) above the emplacement area, which shows either
// the focused emplacement with the others beside it or the arranged layout.
@Composable
fun VideoWall(container: ConsoleContainerApi, modifier: Modifier = Modifier) {
    val console = container.console
    val state by console.stateFlow.collectAsState()
    // Remembered here rather than in Focus or Arranged, so stored shares survive switching between
    // the two layouts.
    val shares = remember { mutableStateMapOf<String, List<Float>>() }
    Column(modifier = modifier) {
        state.proposal?.let { ProposalBar(container, state) }
        // Weight 1 gives the emplacement area whatever height the proposal bar leaves, or all of
        // it when no proposal is pending.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            val ids = VideoWallRules.shown(state)
            // The focused id is removed from the others so it is not drawn twice.
            when (val layout = state.layout) {
                is ConsoleLayout.focus -> Focus(container, layout.emplacement, ids.filter { it != layout.emplacement }, shares)
                else -> Arranged(container, state, ids, shares)
            }
        }
    }
}

// MARK: - Dispatch

@Composable
private fun Arranged(
    container: ConsoleContainerApi,
    state:     ConsoleState,
    ids:       List<EmplacementID>,
    shares:    MutableMap<String, List<Float>>
) {
    val palette = LocalStyle.current.palette
    val layout = state.layout
    // The layout name keys the stored shares, so each layout keeps its own sizes.
    val name = layout.toString()

    val tile: @Composable (EmplacementID, Modifier) -> Unit = { id, modifier ->
        ArrangedTile(container, id, modifier)
    }

    when {
        ids.isEmpty() ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(palette.canvas.compose())
            )

        // With fewer than three ids this layout falls through to the plain horizontal run. The
        // first id fills the leading band and the rest share the trailing band.
        layout is ConsoleLayout.oneAndTwo && ids.size >= 3 -> {
            // Secondaries on the trailing edge put the two bands side by side; otherwise they
            // stack.
            val trailing = layout.secondaries == SecondaryEdge.trailing
            Split(
                container, state, ids,
                horizontal = trailing,
                leading    = listOf(ids[0]),
                trailing   = ids.drop(1),
                shares     = shares
            )
        }

        // Only exactly four ids split into two pairs; any other count falls through to the
        // horizontal run.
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
    shares:    MutableMap<String, List<Float>>
) {
    val bandShares = state.layout.bandShares(ids, state)
    val name = state.layout.toString()

    // The outer two-band split is stored under its own ".bands" key, apart from the inner band
    // keys. A missing bandShares gives weights 1 and 1, an even half split.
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
    shares:    MutableMap<String, List<Float>>
) {
    val rows = ids.take(4).chunked(2)

    val row: @Composable (List<EmplacementID>, Boolean, Modifier) -> Unit = { pictures, padded, modifier ->
        GridPictures(container, name, shares, pictures, padded, modifier)
    }
    if (rows.size > 1) {
        Run(container, listOf(0, 1), horizontal = false, key = "$name.rows", shares = shares) { index, modifier ->
            if (index < rows.size) {
                // Only the second row is padded.
                row(rows[index], index == 1, modifier)
            }
        }
    } else {
        // Zero to two ids give at most one row, which fills the box without a split.
        row(rows.firstOrNull() ?: emptyList(), false, Modifier.fillMaxSize())
    }
}

// MARK: - Run of bands

@Composable
private fun <T> Run(
    container:  ConsoleContainerApi,
    items:      List<T>,
    horizontal: Boolean,
    key:        String,
    shares:     MutableMap<String, List<Float>>,
    defaults:   List<Float>? = null,
    content:    @Composable (T, Modifier) -> Unit
) {
    val count = items.size
    // Without explicit defaults every band gets the same weight.
    val base = defaults ?: List(count) { 1f }
    // The floor of 1 avoids dividing by zero when there are no bands or all weights are zero. A
    // weight sum below 1 is not scaled up, so those fractions total less than 1. With defaults [2,
    // 1], total is 3 and the fractions are [0.667, 0.333].
    val total = base.sum().coerceAtLeast(1f)
    // Stored shares win only when they match the current band count.
    val fractions = shares[key]?.takeIf { it.size == count } ?: base.map { it / total }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        RunBands(horizontal, count, fractions, container, shares, key, items, content)
    }
}

@Composable
private fun ArrangedTile(container: ConsoleContainerApi, id: EmplacementID, modifier: Modifier) { Tile(container, id, modifier) }

/// Split: band 0 holds the leading pictures and the other band the trailing ones,
/// each laid out as a run across the split direction.
@Composable
private fun splitCell(container: ConsoleContainerApi, id: EmplacementID, inner: Modifier) = Tile(container, id, inner)

@Composable
private fun SplitTile(
    container: ConsoleContainerApi,
    leading: List<EmplacementID>,
    trailing: List<EmplacementID>,
    horizontal: Boolean,
    name: String,
    shares: MutableMap<String, List<Float>>,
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
private fun GridPictures(
    container: ConsoleContainerApi,
    name: String,
    shares: MutableMap<String, List<Float>>,
    pictures: List<EmplacementID>,
    padded: Boolean,
    modifier: Modifier,

    ) {
    // Only a lone picture is padded: with padded set, [a] becomes [a, null], so the picture shares
    // the row with an empty cell; two or more pictures pass unchanged.
    val cells: List<EmplacementID?> = if (padded && pictures.size == 1) pictures + null else pictures
    Box(modifier) {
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

/**
 * Lays one run of top-level panes out in a row or a column, each [content] cell weighted by its share, then
 * overlays a [RunBorder] between every adjacent pair.
 */
@Composable
private fun <T> BoxWithConstraintsScope.RunBands(
    horizontal: Boolean,
    count: Int,
    fractions: List<Float>,
    container: ConsoleContainerApi,
    shares: MutableMap<String, List<Float>>,
    key: String,
    items: List<T>,
    content: @Composable (T, Modifier) -> Unit,
) {
    if (horizontal) {
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(GAP),
            verticalAlignment = Alignment.Top,
        ) {
            // fractions needs an entry for every item, and each must be positive, since weight
            // rejects zero or less.
            items.forEachIndexed { i, item ->
                content(item, Modifier.weight(fractions[i]).fillMaxHeight())
            }
        }
    } else {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(GAP),
            horizontalAlignment = Alignment.Start,
        ) {
            items.forEachIndexed { i, item ->
                content(item, Modifier.weight(fractions[i]).fillMaxWidth())
            }
        }
    }
    // A draggable border between each pair of adjacent panes, centred on the edge implied by the
    // shares of the panes before it plus the gaps between them.
    val total = if (horizontal) maxWidth else maxHeight
    // Gaps are taken out first so the fractions split only the pane space. With no panes the count
    // is clamped so no gap is subtracted.
    val total2 = total - GAP * (count - 1).coerceAtLeast(0)
    for (i in 0 until count - 1) {
        // The edge sits in the middle of gap i. For fractions [0.25, 0.75] and i = 0, it falls at
        // total2 * 0.25 + GAP / 2.
        val edge = total2 * fractions.take(i + 1).sum() + GAP * i + GAP / 2
        // Keyed on shares and key, so the same callback survives recomposition.
        val onSet: (List<Float>?) -> Unit = remember(shares, key) {
            { f -> updateShare(shares, key, f) }
        }
        RunBorder(container, horizontal, edge, total2, i, fractions, onSet)
    }
}

/** Clears [key]'s custom share when [next] is null, else applies it. */
private fun updateShare(
    shares: MutableMap<String, List<Float>>,
    key: String,
    next: List<Float>?,
) {
    // Null removes the entry instead of storing an empty list.
    if (next == null) shares.remove(key) else shares[key] = next
}

/**
 * Listwa-redukcja przecjągnięcia: zmienia proporcje **tylko tego przedziału**
 * między jego sąsiadami, tak by suma pary pozostała (wyższe lub niższe sąsiednie
 * strefy nie są ruszane). Działa w dowolnej liczbie emplacementów, bo operuje
 * lokalnie na dwóch wycinkach listy proporcji, nie całym rozkładzie.
 * Podwójne stuknięcie przekazuje `null` do [onChange].
 */
@Composable
private fun RunBorder(
    container: ConsoleContainerApi,
    horizontal: Boolean,
    offset: Dp,
    span: Dp,
    index: Int,
    fractions: List<Float>,
    onChange: (List<Float>?) -> Unit,
) {
    // The drag handler stays keyed on this stable State object, yet reads the latest fractions
    // each time a drag starts.
    val currentFractions = rememberUpdatedState(fractions)
    val density = LocalDensity.current
    val spanPx = with(density) { span.toPx() }
    var start by remember { mutableStateOf(fractions) }
    var travelled by remember { mutableStateOf(0f) }
    val icon: PointerIcon? = container.resizeIcon(horizontal)
    val grip = 12.dp
    val base = if (horizontal) {
        // The offset centres the 12 dp grip on the border line.
        Modifier.fillMaxHeight().width(grip).offset(x = offset - grip / 2, y = 0.dp)
    } else {
        Modifier.fillMaxWidth().height(grip).offset(x = 0.dp, y = offset - grip / 2)
    }
    val withIcon = if (icon != null) {
        base.pointerHoverIcon(icon)
    } else {
        base
    }
    val tap: PointerInputEventHandler = remember(onChange) { PointerInputEventHandler {
        detectTapGestures(onDoubleTap = { onChange(null) })
    }
    }
    // The drag works from the fractions captured at drag start plus the total pointer travel, not
    // from the last update. So clamping at a limit never builds up drift, and dragging back
    // follows the pointer again. Only the pair at index and index + 1 changes, and their sum stays
    // fixed. Each side keeps at least min(0.1, pair / 2). Example: start [0.5, 0.3], index 0,
    // spanPx 400, travel 100 px: 0.5 + 0.25 = 0.75 is clamped to 0.7, giving [0.7, 0.1].
    val drag: PointerInputEventHandler =
        remember(currentFractions, spanPx, index, horizontal, onChange) { PointerInputEventHandler {
        // Zero span or a missing neighbour at index + 1 makes the drag a no-op, though the events
        // are still consumed.
        detectDragGestures(
            onDragStart = {
                start = currentFractions.value; travelled = 0f
            },
            onDrag = { change, amount ->
                change.consume()
                if (spanPx <= 0f || start.size <= index + 1) return@detectDragGestures
                travelled += if (horizontal) amount.x else amount.y
                val pair = start[index] + start[index + 1]
                val minISize = min(0.1f, pair / 2)
                val newFirst = (start[index] + travelled / spanPx).coerceIn(minISize, pair - minISize)
                val updated = start.toMutableList()
                updated[index] = newFirst
                updated[index + 1] = pair - newFirst
                onChange(updated)
            },
        )
    }
    }
    Box(
        modifier = withIcon.pointerInput(horizontal, index, tap).pointerInput(
                horizontal,
                index,
                spanPx,
                block = drag,
            ),
    )
}

@Composable
private fun Tile(
    container: ConsoleContainerApi,
    id: EmplacementID,
    modifier: Modifier,
    onTap: (() -> Unit)? = null,
) = EmplacementTile(container, id, modifier, onTap)

@Composable
private fun Focus(container: ConsoleContainerApi, id: EmplacementID, others: List<EmplacementID>, shares: MutableMap<String, List<Float>>) {
    // With no other emplacements the focused tile takes the whole area. Otherwise it shares the
    // run with the strip, with default weights 6:1 under "focus.strip".
    if (others.isEmpty()) {
        // Keying on the id keeps the tile's composition state tied to its emplacement.
        key(id) {
            Tile(container, id, Modifier.fillMaxSize())
        }
    } else {
        Run(
            container,
            listOf(0, 1),
            false,
            "focus.strip",
            shares,
            listOf(6f, 1f),
        ) { index, modifier ->
            if (index == 0) {
                Tile(container, id, modifier)
            } else {
                Strip(container, others, true, others.map { "strip.$it" }, shares, modifier)
            }
        }
    }
}

// The focus layout's thumbnail strip: the other emplacements side by side in one resizable run,
// each tile keyed on its own key so its composition state stays with its emplacement.
@Composable
private fun Strip(
    container: ConsoleContainerApi,
    ids: List<EmplacementID>,
    horizontal: Boolean,
    keys: List<String>,
    shares: MutableMap<String, List<Float>>,
    modifier: Modifier,
) {
    Box(modifier) {
        Run(container, ids.indices.toList(), horizontal, "focus.strip.tiles", shares) { i, inner ->
            key(keys[i]) {
                Tile(container, ids[i], inner)
            }
        }
    }
}

@Composable
private fun ProposalBar(container: ConsoleContainerApi, state: ConsoleState) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    val count = state.connectedCount
    val scheme = compose(palette.popover)
    // The popover background sits on the Column, so it covers both the button row and the
    // hairline.
    Column(modifier = Modifier.fillMaxWidth().background(scheme)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val text = L.Console.proposeLayout(count)
            Text(
                text = strings.format(text, count),
                color = compose(palette.onGlass),
                style = ConsoleFont.callout,
            )
            val accept = strings.get("CONSOLE.proposeAccept")
            // Keyed on container so the click lambda keeps its identity across recompositions
            // instead of handing the button a new callback each time; a different container
            // rebuilds it.
            val playFront = remember(container) { {
                    container.console.acceptProposal()
                } }
            ConsoleButton( text = accept, onClick = playFront,
                kind = ConsoleButtonKind.prominent)
            val dismissLabel = strings.get("ACTION.done")

            // Same keying as the accept action, so the dismiss callback only changes when
            // container does.
            val onDismiss = remember(container) { {
                    container.console.dismissProposal()
                } }
            ConsoleButton(text = dismissLabel, onClick = onDismiss)
        }
        // A 1 dp full-width hairline under the row separates the bar from the content below it.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(compose(palette.hairline)))
    }
}

/**
 * One tile of the video wall: the picture, the guide overlay and editor, the
 * hover/edit controls, the live pill, the caption and the clear-guides
 * confirmation.
 */
@Composable
fun EmplacementTile(
    container: ConsoleContainerApi,
    emplacement: EmplacementID,
    /**
     * Applied to the tile body.
     */
    modifier: Modifier = Modifier,
    /**
     * Called on a single tap on the tile; a double tap focuses the emplacement.
     */
    onTap: (() -> Unit)? = null,
) {
    val console: ConsoleFacade = container.console
    // The State holder is kept alongside the delegated value so it can be handed to the overlay,
    // which reads the current console state itself.
    val stateHolder = console.stateFlow.collectAsState()
    val state: ConsoleState by stateHolder
    val model: Emplacement = state.emplacements[emplacement]
    val palette = LocalStyle.current.palette
    val strings = LocalStrings.current
    val shape = RoundedCornerShape(8.dp)

    val hover = remember { MutableInteractionSource() }
    val isHovered by hover.collectIsHoveredAsState()
    val isEditingGuidesState = remember { mutableStateOf(false) }
    var isEditingGuides by isEditingGuidesState
    val selectedGuideState = remember { mutableStateOf<Uuid?>(null) }
    var selectedGuide by selectedGuideState
    // Whether the clear-lines confirmation is shown.
    val isConfirmingClearState = remember { mutableStateOf(false) }
    var isConfirmingClear by isConfirmingClearState

    // The tile's size, published by `onSizeChanged` for the video-area math below.
    var tileSize by remember { mutableStateOf(IntSize.Zero) }
    // The picture's display size, as reported by the container.
    val pictureSize by container.displaySize(emplacement).collectAsState()
    // The picture area inside the tile; the overlay and the guide canvas draw
    // only there.
    val videoRect = VideoWallRules.videoRect(tileSize, pictureSize)

    // The pointer handler is keyed on the emplacement only, so it reads the
    // latest tap callback through this state.
    val currentOnTap by rememberUpdatedState(onTap)

    // The clip comes first, so the background and every child are cut to the rounded shape, and
    // the hairline Box is drawn last so it stays on top.
    Box(
        modifier = modifier
            .clip(shape)
            .background(palette.canvas.compose())
            .onSizeChanged { tileSize = it }
            // The hover state drives the controls overlay.
            .hoverable(interactionSource = hover)
            // A double tap focuses the emplacement; a single tap calls the
            // caller's handler.
            .pointerInput(emplacement) {
                // Because onDoubleTap is set, a single tap reaches currentOnTap only after the
                // double-tap timeout has passed without a second tap.
                detectTapGestures(
                    onDoubleTap = { console.focus(emplacement) },
                    onTap = { currentOnTap?.invoke() },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The live picture.
        container.Picture(
            emplacement = emplacement,
            modifier = Modifier.fillMaxSize(),
        )
        // Grid and guides drawn over the picture area; the guides are passed
        // only while editing.
        val guides = if (isEditingGuides) model.guides else GuideSet()
        OverlayLayer(
            grid = model.grid,
            guides = guides,
            palette = palette,
            videoRect = videoRect,
        )
        // While editing, the guide canvas and the selected guide's palette
        // cover the picture area.
        if (isEditingGuides && videoRect != null) {
            // The editor is remembered inside this branch, so it is dropped when editing ends or
            // videoRect becomes null, and a fresh one is created the next time editing starts.
            val editor = rememberGuideEditor(container, emplacement)
            GuideCanvas(
                editor = editor,
                guides = model.guides,
                videoRect = videoRect,
                palette = palette,
                selected = selectedGuide,
                onSelect = { selectedGuide = it },
            )
            // The selected id is looked up in the current guide set on every recomposition; if
            // that guide is gone, no palette is shown, but the id stays selected.
            selectedGuide?.let { id -> model.guides.guides.firstOrNull { it.id == id } }?.let { guide ->
                GuidePalette(
                    editor = editor,
                    guide = guide,
                    videoRect = videoRect,
                    palette = palette,
                    onDeleted = { selectedGuide = null },
                )
            }
        }
        // The hover/edit controls fade in and out with the console motion curve.
        AnimatedVisibility(
            visible = isHovered || isEditingGuides,
            modifier = Modifier.align(Alignment.TopStart),
            enter = fadeIn(ConsoleMotion.curve()),
            exit = fadeOut(ConsoleMotion.curve()),
        ) {
            // The overlay receives the MutableState holders rather than their values, so its edit,
            // selection and clear-confirm toggles write straight into this tile's state.
            overlayContent(
                container = container,
                emplacement = emplacement,
                model = model,
                strings = strings,
                console = console,
                consoleState = stateHolder,
                isEditingGuides = isEditingGuidesState,
                selectedGuide = selectedGuideState,
                palette = palette,
                isConfirmingClear = isConfirmingClearState,
            )
        }
        // Live badge, top-right, while the emplacement's link is carrying.
        if (model.link.isCarrying) {
            LivePill(
                state = state,
                id = emplacement,
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
        // Bottom caption, see [Caption].
        Caption(
            state = state,
            id = emplacement,
            modifier = Modifier.align(Alignment.BottomStart),
        )
        // Hairline edge drawn over the whole tile.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(1.dp, palette.hairline.compose(), shape),
        )
    }

    // Confirmation before clearing all guides of the emplacement.
    if (isConfirmingClear) {
        // This is composed outside the tile Box, so the tile's clip, hover and tap handling do not
        // apply to it.
        ConsoleConfirm(
            title = strings["CONSOLE.clearLinesTitle"],
            message = null,
            confirm = strings["CONSOLE.clearLinesConfirm"],
            onConfirm = remember(console, emplacement) {
                {
                    console.clearGuides(emplacement)
                    // The cleared guide can no longer stay selected.
                    selectedGuide = null
                }
            },
            onDismiss = { isConfirmingClear = false },
        )
    }
}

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
            guides         = { (console.state.emplacements[id] as Emplacement).guides },
            canAdd         = { !(console.state.emplacements[id] as Emplacement).guides.isFull },
            nextColorIndex = {
                (console.state.emplacements[id] as Emplacement).guides.guides.lastOrNull()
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
        gridButtonContent(strings, grid, console, id, palette, close)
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
            menuChoiceContent(isChosen, palette)
        },
        text = {
            menuChoiceContent(palette, title)
        },
    )
}

private val TILE_PADDING = 10.dp

@Composable
private fun overlayContent(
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
        // Null when the rules offer no resize for this emplacement, and then the enlarge/shrink
        // button is not shown at all.
        val expansion = VideoWallRules.expansion(state = consoleState.value, id = emplacement)
        LayerButton(
            name = strings.get(key = "ACTION.lines"),
            icon = AppIcons.lines,
            isOn = isEditingGuides.value,
            help = strings.get(key = "CONSOLE.linesHelp"),
            onClick = remember {
                {
                    isEditingGuides.value = !isEditingGuides.value
                    // Leaving guide editing also clears the guide selection.
                    if (!isEditingGuides.value) {
                        selectedGuide.value = null
                    }
                }
            },
            menu = { close -> confirmClearMenu(model, strings, palette, isConfirmingClear, close) },
        )
        expansion?.let { expansion ->
            LayerButton(
                name = strings.get(key = if (expansion.shrinks) "CONSOLE.shrink" else "CONSOLE.enlarge"),
                icon = if (expansion.shrinks) AppIcons.Shrink else AppIcons.Enlarge,
                isOn = false,
                help = strings.get(key = if (expansion.shrinks) "CONSOLE.shrinkHelp" else "CONSOLE.enlargeHelp"),
                onClick = remember(key1 = expansion, key2 = console) {
                    {
                        expansion.perform(console = console)
                    }
                },
                menu = null,
            )
        }
    }
}

private fun onGuideAdded(console: ConsoleFacade, emplacement: EmplacementID, guide: Guide) {
    // The facade takes the emplacement as its last argument, after the guide data.
    console.addGuide(guide, emplacement)
}

private fun onGuideMoved(console: ConsoleFacade, emplacement: EmplacementID, guide: Uuid, start: NormalizedPoint, to: NormalizedPoint) {
    console.moveGuide(guide, start, to, emplacement)
}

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
        text = { menuChoiceContent(palette, strings.get("CONSOLE.clearLines")) },
        onClick = {
            close()
            isConfirmingClear.value = true
        },
        enabled = model.guides.guides.isNotEmpty(),
    )
}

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
    // Each density is shown as a square grid, e.g. a raw value of 4 reads "4 × 4".
    for (density in GridSpec.Density.allCases) {
        // Keyed on every captured value so a new emplacement, density, facade or close callback
        // replaces the cached click handler.
        MenuChoice(title = "${density.rawValue} × ${density.rawValue}", isChosen = density == grid.density, onClick = remember(console, density, id, close) {
            {
                console.setGridDensity(density, id)
                // The menu is closed only after the density is set, so each pick dismisses it.
                close()
            }
        })
    }
    // A 1dp hairline spanning the menu width, with 4dp above and below, separates density choices
    // from strength choices.
    Box(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp).fillMaxWidth().height(1.dp).background(compose(color = palette.hairline)),
    )
    MenuHeader(title = strings.get(key = "CONSOLE.gridStrength"))
    // The stored opacity can lie between steps, so it is snapped to the nearest step and exactly
    // one strength choice shows as chosen.
    val current = GridSpec.Strength.nearest(value = grid.opacity)
    for (step in GridSpec.Strength.allCases) {
        MenuChoice(title = strings.get(key = L.Console.gridStrength(step = step)), isChosen = step == current, onClick = remember(console, step, id, close) {
            {
                console.setGridOpacity(step.opacity, id)
                close()
            }
        })
    }
}

@Composable
private fun menuChoiceContent(palette: Palette, title: String) {
    Text(
        text = title,
        color = compose(color = palette.onGlass),
        style = ConsoleFont.body,
    )
}

// Used here, declared elsewhere in this file:
//   private fun Modifier.onSecondaryClick(action: () -> Unit): Modifier

// MARK: - Menu rows

/** Leading slot of a menu choice: a checkmark when the choice is the chosen one. */
@Composable
private fun menuChoiceContent(isChosen: Boolean, palette: Palette) {
    // The 14 dp box is kept even when the row is not chosen, so chosen and unchosen rows line up.
    Box(
        modifier = Modifier.size(14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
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
    var layerModifier = Modifier.size(54.dp, 40.dp).controlGlass(style, RoundedCornerShape(10.dp))
    // Without a menu, no secondary-click handler is attached, and a secondary click on the capsule
    // does nothing.
    if (menu != null) {
        // remember has no key, so this lambda keeps the menuOpen passed on first composition and
        // stays the same instance across recompositions.
        val openMenu = remember { { menuOpen.value = true } }
        layerModifier = layerModifier.onSecondaryClick(openMenu)
    }
    layerModifier = layerModifier.glassPress(onClick)

    Column(
        modifier = layerModifier, verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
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
        menu(dismiss)
    }
}

// A layer toggle button with help text; a secondary click opens its dropdown menu.
@Composable
private fun LayerButton(
    name: String,
    icon: ImageVector,
    isOn: Boolean,
    help: String,
    onClick: () -> Unit,
    menu: (@Composable (dismiss: () -> Unit) -> Unit)?,
) {
    val s = LocalStyle.current
    val p = s.palette
    val menuOpenState = remember { mutableStateOf(false) }
    var menuOpen by menuOpenState
    // Icon and label share this tint, so an active layer shows in accent colour.
    val ink = compose(if (isOn) p.accent else p.onGlass)
    Box {
        ConsoleHelp(help) {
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

/// Swallow secondary-button presses in the initial pass so they never reach a
/// gesture behind, and run `action` for each.
private fun Modifier.onSecondaryClick(action: () -> Unit): Modifier = pointerInput(Unit) {
    // The input coroutine is keyed on Unit, so it never restarts and keeps the first action it was
    // given. Here that action only sets remembered state, so it stays valid.
    awaitPointerEventScope {
        while (true) {
            // Listening in the initial pass lets this see the press before handlers behind or
            // below it.
            val e = awaitPointerEvent(PointerEventPass.Initial)
            // Only Press events count, so one secondary press opens the menu once, not again on
            // every move or release.
            if (e.type == PointerEventType.Press && e.buttons.isSecondaryPressed) {
                // Consuming every change marks the press handled so later handlers that check
                // consumption skip it.
                e.changes.forEach { it.consume() }
                action()
            }
        }
    }
}

@Composable
private fun LivePill(state: ConsoleState, id: EmplacementID, modifier: Modifier) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    val reduceMotion = LocalReduceMotion.current

    // Le point tamise lentement, sauf quand le mouvement réduit est demandé.
    val pulse = if (reduceMotion) {
        1f
    } else {
        // With reduced motion the dot stays fully opaque. Otherwise it fades from 1 to 0.35 over
        // 1600 ms and back, so one full pulse takes 3.2 s.
        val transition = rememberInfiniteTransition(label = "console.live")
        transition.animateFloat(
            initialValue = 1f,
            targetValue = 0.35f,
            animationSpec = infiniteRepeatable(
                animation = tween(1600, easing = EaseInOut),
                repeatMode = RepeatMode.Reverse
            ),
            label = "console.live.dot"
        ).value
    }

    Row(
        modifier = modifier
            .padding(10.dp)
            .consoleMaterial()
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(7.dp)
                .alpha(pulse)
                .clip(CircleShape)
                .background(style.palette.record.compose())
        )
        val live = if (state.setup.hasStarted) {
            // Rounds to whole seconds, so 2.5 s shows as 3. Before setup starts, only the bare
            // label is shown.
            val delaySeconds = state.delay(id).seconds.roundToLong()
            strings["CONSOLE.live"] + " · " +
                strings.format(L.Console.seconds(delaySeconds), delaySeconds)
        } else {
            strings["CONSOLE.live"]
        }
        Text(
            text = live,
            style = ConsoleFont.captionSemibold.tabular(),
            color = style.palette.onGlass.compose()
        )
    }
}

/**
 * The name, delay and link state of an emplacement.
 */
@Composable
private fun Caption(
    state: ConsoleState,
    id: EmplacementID,
    modifier: Modifier,
) {
    val style = LocalStyle.current
    val palette = style.palette
    val strings = LocalStrings.current
    val video = state.emplacements[id]

    // Modifier order matters: the outer 10dp is a margin outside the glass material, and the inner
    // padding sits inside it.
    Row(
        modifier = modifier
            .padding(10.dp)
            .consoleMaterial()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = ConsoleWindowRules.name(id, state),
            color = palette.onGlass.compose(),
            maxLines = 1,
            style = ConsoleFont.calloutMedium,
        )

        Text(
            text = "·",
            color = palette.onGlassSecondary.compose(),
            style = ConsoleFont.callout,
        )

        // Before setup has started the caption shows the direct label rather than a seconds count.
        val delay = if (!state.setup.hasStarted) {
            strings["CONSOLE.direct"]
        } else {
            // Rounded to whole seconds.
            val seconds = state.delay(id).seconds.roundToLong()
            // The rounded count both picks the plural form and fills the text, so the two always
            // agree; 2.4 s shows as 2 and 2.5 s as 3, since ties round up.
            strings.format(L.Console.seconds(seconds), seconds)
        }
        // Tabular figures keep digit widths equal, so the row does not shift as the count changes.
        Text(
            text = delay,
            color = palette.onGlass.compose(),
            maxLines = 1,
            style = ConsoleFont.callout.tabular(),
        )

        // Only silent and lost links get a label; any other link state adds nothing.
        when (video.link) {
            is EmplacementLink.silent -> Text(
                strings["CONSOLE.linkSilent"],
                color = palette.warning.compose(),
                maxLines = 1,
                style = ConsoleFont.caption,
            )

            is EmplacementLink.lost -> Text(
                strings["CONSOLE.linkLost"],
                color = palette.onGlassSecondary.compose(),
                maxLines = 1,
                style = ConsoleFont.caption,
            )

            else -> Unit
        }
    }
}
