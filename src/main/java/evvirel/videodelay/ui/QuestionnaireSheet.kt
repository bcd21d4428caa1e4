/*
 * Hosts the questionnaire form, fed by the given store, inside a dialog that takes its width from
 * the form rather than the platform default.
 */
package evvirel.videodelay.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import evvirel.videodelay.application.QuestionnaireStore

// Shows the questionnaire in a dialog that the user can't dismiss.
@Composable
fun QuestionnaireSheet(store: QuestionnaireStore) {
    // With an empty dismiss handler, the dialog closes only when callers stop composing this
    // function.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        QuestionnaireForm(store)
    }
}
