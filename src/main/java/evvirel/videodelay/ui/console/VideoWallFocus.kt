/*
 * Lays out the focus view, with one emplacement large and the others in a strip beneath it, and
 * provides the draggable border that resizes a run. Focus shows a single full-size tile when there
 * are no others. Otherwise it builds a two-item run under the name "focus.strip": item 0 is the
 * focused tile and item 1 is a Strip. The Strip is a second run named "focus.strip.tiles" that
 * holds one keyed tile per other emplacement. RunBorder reads the current share list and passes a
 * replacement list, or null on a double tap, back through onChange.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.EmplacementID
import kotlin.math.min

/**
 * A draggable border between two panes: it changes the shares of **this pair only**, keeping
 * their sum (the panes further along are not touched). It works for any number of emplacements,
 * as it only changes two entries of the list of shares, not the whole split.
 * A double tap passes `null` to [onChange].
 */
@Composable
internal fun RunBorder(
    container: ConsoleContainerApi,
    horizontal: Boolean,
    offset: Dp,
    span: Dp,
    index: Int,
    fractions: List<Float>,
    onChange: (List<Float>?) -> Unit,
) {
    // The drag handler is remembered with this State holder as a key, and the holder stays the
    // same object across recompositions. So new fractions do not restart a drag that is in
    // progress, while onDragStart still reads the latest list.
    val currentFractions = rememberUpdatedState(fractions)
    val density = LocalDensity.current
    val spanPx = with(density) { span.toPx() }
    // The list as it was when the drag began. Each move is computed from this list plus the total
    // travel, not step by step, so a share held at its limit follows the pointer again once the
    // total travel comes back.
    var start by remember { mutableStateOf(fractions) }
    // Pixels moved along the drag axis since the drag began.
    var travelled by remember { mutableStateOf(0f) }
    val icon: PointerIcon? = container.resizeIcon(horizontal)
    // The grip is 12 dp thick and is shifted back by half its thickness, so it is centred on the
    // border's offset. A horizontal run gets a full-height bar that moves in x.
    val grip = 12.dp
    val base = if (horizontal) {
        Modifier.fillMaxHeight().width(grip).offset(x = offset - grip / 2, y = 0.dp)
    } else {
        Modifier.fillMaxWidth().height(grip).offset(x = 0.dp, y = offset - grip / 2)
    }
    // Without a platform resize icon the grip still works; it just keeps the default cursor.
    val withIcon = if (icon != null) {
        base.pointerHoverIcon(icon)
    } else {
        base
    }
    // Re-created only when onChange changes. A double tap sends null, which callers take as a
    // reset.
    val tap: PointerInputEventHandler = remember(onChange) { PointerInputEventHandler {
        detectTapGestures(onDoubleTap = { onChange(null) })
    }
    }
    val drag: PointerInputEventHandler =
        remember(currentFractions, spanPx, index, horizontal, onChange) { PointerInputEventHandler {
        detectDragGestures(
            onDragStart = {
                start = currentFractions.value; travelled = 0f
            },
            onDrag = { change, amount ->
                change.consume()
                if (spanPx <= 0f || start.size <= index + 1) return@detectDragGestures
                travelled += if (horizontal) amount.x else amount.y
                val pair = start[index] + start[index + 1]
                val minShare = min(0.1f, pair / 2)
                val newFirst = (start[index] + travelled / spanPx).coerceIn(minShare, pair - minShare)
                val updated = start.toMutableList()
                updated[index] = newFirst
                updated[index + 1] = pair - newFirst
                onChange(updated)
            },
        )
    }
    }
    // Tap and drag detection sit in separate pointerInput blocks, so a double tap and a drag can
    // both be recognised on the same grip.
    Box(
        modifier = withIcon.pointerInput(horizontal, index, tap).pointerInput(
                horizontal,
                index,
                spanPx,
                block = drag,
            ),
    )
}

/**
 * Thin wrapper over EmplacementTile; by default the tile has no tap action.
 */
@Composable
internal fun Tile(
    container: ConsoleContainerApi,
    id: EmplacementID,
    modifier: Modifier,
    onTap: (() -> Unit)? = null,
) = EmplacementTile(container, id, modifier, onTap)

/**
 * Chooses between a lone full-size tile and the focused tile stacked over the thumbnail strip.
 */
@Composable
internal fun Focus(container: ConsoleContainerApi, id: EmplacementID, others: List<EmplacementID>, shares: Map<String, List<Float>>) {
    if (others.isEmpty()) {
        // Keyed on the emplacement, so switching the focused one starts a fresh tile composition.
        key(id) {
            Tile(container, id, Modifier.fillMaxSize())
        }
    } else {
        // The items are just the positions 0 and 1. The list 6 and 1 is passed here only, not for
        // the strip's own run.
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
                // Each strip tile is keyed as "strip.<id>", so a thumbnail keeps its state when
                // the order of the others changes.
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
    shares: Map<String, List<Float>>,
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
