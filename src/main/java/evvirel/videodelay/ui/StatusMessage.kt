package evvirel.videodelay.ui

/** A status line with its symbol and warning / progress flags. */
data class StatusMessage(
    val text: String,
    val symbol: StatusSymbol,
    val isWarning: Boolean = false,
    val isProgress: Boolean = false,
)
