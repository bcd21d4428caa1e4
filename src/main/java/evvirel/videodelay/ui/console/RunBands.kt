package evvirel.videodelay.ui.console

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Lays one run of top-level panes out in a row or a column, each [content] cell weighted by its share, then
 * overlays a [RunBorder] between every adjacent pair.
 */
@Composable
internal fun <T> BoxWithConstraintsScope.RunBands(
    horizontal: Boolean,
    count: Int,
    fractions: List<Float>,
    container: ConsoleContainerApi,
    shares: MutableMap<String, List<Float>>,
    key: String,
    items: List<T>,
    content: @Composable (T, Modifier) -> Unit,
) {
    // Both branches space the bands by GAP, which matches the gap subtraction used for the border
    // positions below.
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
            // The same rule applies as in the row: fractions needs a positive entry for each item.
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
    val paneSpace = total - GAP * (count - 1).coerceAtLeast(0)
    // With count at 0 or 1 the range is empty and no border is drawn. count has to match items and
    // fractions, because the bands follow items while the borders follow count.
    for (i in 0 until count - 1) {
        // The edge sits in the middle of gap i. For fractions [0.25, 0.75] and i = 0, it falls at
        // paneSpace * 0.25 + GAP / 2.
        val edge = paneSpace * fractions.take(i + 1).sum() + GAP * i + GAP / 2
        // Keyed on shares and key, so the same callback survives recomposition.
        val onSet: (List<Float>?) -> Unit = remember(shares, key) {
            { f -> updateShare(shares, key, f) }
        }
        // The border gets paneSpace as its span, so drag pixels become fractions of pane space
        // alone. With paneSpace at 400 px, a 100 px drag moves 0.25.
        RunBorder(container, horizontal, edge, paneSpace, i, fractions, onSet)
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
