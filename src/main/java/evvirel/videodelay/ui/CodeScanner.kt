package evvirel.videodelay.ui

import androidx.compose.runtime.Composable

/**
 * Scans a code (QR or barcode) and reports the outcome.
 */
interface CodeScanner {
    /** Starts a scan; the outcome arrives through [report]. */
    fun scan(report: (ScanEvent) -> Unit)

    /**
     * Hosts whose scan runs elsewhere can leave this as is and show nothing in the composition.
     */
    @Composable
    fun Screen() {
        // Empty by default; implementations with their own UI override it.
    }
}
