package evvirel.videodelay.ui

import evvirel.videodelay.domain.KeptTake

// Maps an item index to the key of the take at that index.
private class TakesGridKey(
    private val key: (KeptTake) -> Any,
    private val items: List<KeptTake>,
) : (Int) -> Any {
    /**
     * Keys come from the take, not the index, so reordering keeps item identity.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
