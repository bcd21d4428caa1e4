package evvirel.videodelay.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import evvirel.videodelay.domain.KeptTake

// Maps an item index to the span of the take at that index.
private class TakesGridItemSpan(
    private val span: (LazyGridItemSpanScope, KeptTake) -> GridItemSpan,
    private val items: List<KeptTake>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid supplies the scope; span decides the width from the take alone, and an index past
     * items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
