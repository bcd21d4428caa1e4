/*
 * Key handler that calls onDismiss on an Escape key-down and returns true only then.
 */
package evvirel.videodelay.ui.console

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class ConfirmKeyDismiss(private val onDismiss: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so releasing Escape neither dismisses again nor is consumed.
        val consume = event.type == KeyEventType.KeyDown && event.key == Key.Escape
        if (consume) onDismiss()
        // Returning false for every other key leaves it for other handlers.
        return consume
    }
}
