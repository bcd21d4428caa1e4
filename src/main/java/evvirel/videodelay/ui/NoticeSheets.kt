/*
 * Shows two notices in one shared frame: a sheet with the technical detail of a failed take, which
 * lets the user copy that detail, and a sheet saying a feature is coming soon, with a close
 * button. Both hand their body to the private NoticeSheet. NoticeSheet passes onDismiss and the
 * palette's window colour to AdaptiveSheet and puts a bold title above the caller's column
 * content. The failure sheet keeps one piece of local state: whether the copy button has been
 * pressed for the current detail.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * The technical detail of a failed take under its [title], with a button that copies the detail
 * and then says it did.
 */
@Composable
fun FailureDetailSheet(title: String, detail: String, onDismiss: () -> Unit) {
    val s = LocalStrings.current
    val p = LocalStyle.current.palette
    // The annotation only silences the deprecation warning on this clipboard accessor. The call
    // still works as usual.
    @Suppress("DEPRECATION")
    val clipboard = LocalClipboardManager.current
    // Keyed on detail, so a new detail string resets the flag and the button offers to copy again.
    // Plain remember does not survive a configuration change, so the label goes back to "copy"
    // after a rotation.
    var copied by remember(detail) { mutableStateOf(false) }
    // The sheet's own title comes from strings, and the caller's title is shown beneath it as a
    // subheading.
    NoticeSheet(s["FAILURE.detailTitle"], onDismiss) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // The detail is selectable as well, and scrolls when it is long.
        SelectionContainer(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
            Text(
                detail,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The whole detail is copied as one plain AnnotatedString, with no styling. Setting copied
        // then recomposes the button with the icon and the "copied" label.
        Button(
            onClick = {
                clipboard.setText(AnnotatedString(detail))
                copied = true
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = p.accent.compose()),
        ) {
            // The icon and its 8 dp gap appear only after a copy, so the button content grows by
            // 26 dp at that point.
            if (copied) {
                Icon(AppIcons.copied, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
            }
            // The label key is picked by the same flag as the icon, so the two always change
            // together.
            Text(s[if (copied) "FAILURE.copied" else "FAILURE.copy"], style = systemStyle(FontWeight.SemiBold, 17.sp))
        }
    }
}

/** Tells that a feature is not available here yet: [text] under a "coming soon" title, and a close button. */
@Composable
fun LaterSheet(text: String, onDismiss: () -> Unit) {
    val s = LocalStrings.current
    NoticeSheet(s["ACTION.soon"], onDismiss) {
        Text(text, style = MaterialTheme.typography.bodyLarge)
        // The close button calls the same onDismiss as dismissing the sheet, so both ways out
        // behave alike. It can use align because the content runs in ColumnScope.
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
            Text(s["ACTION.done"], fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A sheet on the window colour: a bold [title] over [content], in one spaced column. */
@Composable
private fun NoticeSheet(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val p = LocalStyle.current.palette
    AdaptiveSheet(onDismiss, p.window.compose()) {
        // navigationBarsPadding keeps the last child above the system navigation bar. spacedBy
        // puts 14 dp between the title and each child the caller adds.
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 24.dp).padding(top = 14.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(title, style = systemStyle(FontWeight.Bold, 20.sp))
            // The content lambda runs inside this Column, so every child it emits is stacked and
            // spaced by the arrangement above.
            content()
        }
    }
}
