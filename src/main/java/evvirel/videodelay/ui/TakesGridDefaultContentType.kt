package evvirel.videodelay.ui

// The default content type for grid items: none.
private object TakesGridDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
