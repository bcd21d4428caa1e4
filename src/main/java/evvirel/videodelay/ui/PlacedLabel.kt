package evvirel.videodelay.ui

/** A label placed at a horizontal offset; [right] is its right edge. */
data class PlacedLabel(val text: String, val left: Float, val width: Float, val below: Boolean) {
    /**
     * This is computed on each read, so it tracks left and width. Left 10 and width 40 give 50.
     */
    val right: Float get() = left + width
}
