package evvirel.videodelay.ui

/** The outcome of a code scan. */
sealed interface ScanEvent {
  /** A download is in progress. */
  data object Downloading : ScanEvent

  /** A code was scanned; [text] is its content. */
  data class Scanned(val text: String) : ScanEvent

  /** The scan was cancelled. */
  data object Cancelled : ScanEvent

  /** Scanning is unavailable. */
  data object Unavailable : ScanEvent

  /** Camera permission was denied. */
  data object CameraDenied : ScanEvent
}
