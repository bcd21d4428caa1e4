/*
 * Key handler that calls onClose on an Escape or Enter key-down and returns true only then.
 */
package evvirel.videodelay.ui.console

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class LargeQrKeyClose(private val onClose: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Enter also closes here, unlike ConfirmKeyDismiss, which reacts to Escape only, and
        // key-up events are never consumed.
        val consume = event.type == KeyEventType.KeyDown &&
            (event.key == Key.Escape || event.key == Key.Enter)
        if (consume) onClose()
        return consume
    }
}
