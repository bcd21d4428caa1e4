/*
 * Asks once for focus on the given requester when the composable is composed.
 */
package evvirel.videodelay.ui.console

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester

@Composable
internal fun ConfirmFocusRequest(focus: FocusRequester) {
    // The request runs again only if the requester changes, and any exception it throws is
    // dropped.
    LaunchedEffect(focus) { runCatching { focus.requestFocus() } }
}
