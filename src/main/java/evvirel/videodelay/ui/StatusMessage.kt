package evvirel.videodelay.ui

/** A status line with its symbol and warning / progress flags. */
data class StatusMessage(
    val text: String,
    val symbol: StatusSymbol,
    val persists: Boolean = false,
    val ongoing: Boolean = false,
) {
    /** A message that stays up until it is dismissed is drawn in the warning tint. */
    val isWarning: Boolean get() = persists

    /** An ongoing message shows the progress spinner. */
    val isProgress: Boolean get() = ongoing
}
