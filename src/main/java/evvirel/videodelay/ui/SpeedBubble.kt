package evvirel.videodelay.ui

/** Which explanatory bubble the speed panel shows. */
sealed interface SpeedBubble {
    /**
     * Shown for an approximate result.
     */
    data object approximate : SpeedBubble

    data object precision : SpeedBubble

    data object conditions : SpeedBubble

    /** Hint for a single input field. */
    data class hint(val field: SpeedField) : SpeedBubble
}
