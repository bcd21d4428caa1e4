package evvirel.videodelay.ui

import evvirel.videodelay.domain.KeptTake

// Maps an item index to the content type of the take at that index.
private class TakesGridContentType(
    private val contentType: (KeptTake) -> Any?,
    private val items: List<KeptTake>,
) : (Int) -> Any? {
    /**
     * Takes sharing a content type can reuse each other's composition.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
