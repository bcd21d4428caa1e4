package evvirel.videodelay.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.application.SettingsStore
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.ui.localization.Localizer

/** Applies the record color for destructive confirmations and the accent color otherwise. */
@Composable
internal fun ConfirmButton(
    onConfirm: () -> Unit,
    confirm: String,
    destructive: Boolean,
    style: Style
) {
    // The caller decides what confirming does; this button only styles the label.
    TextButton(onClick = onConfirm) {
        // Only the colour depends on destructive; the button behaves the same either way.
        Text(
            confirm,
            color = if (destructive) style.palette.record.compose() else style.palette.accent.compose()
        )
    }
}

/** Renders the cancellation action of a confirmation dialog. */
@Composable
internal fun DismissButton(onDismiss: () -> Unit, strings: Localizer) {
    TextButton(onClick = onDismiss) { Text(strings.get("ACTION.cancel")) }
}

/** Shows the confirmation dialog's title. */
@Composable
internal fun ConfirmTitle(title: String) {
    Text(title)
}

/** Shows the confirmation dialog's message. */
@Composable
internal fun ConfirmMessage(message: String) {
    Text(message)
}


/** Stores the arrow speed setup and applies it to the current clip review. */
internal fun applyArrowSpeed(
    settings: SettingsStore,
    review: ClipReview,
    setup: ArrowSpeedSetup
) {
    // The setup is stored before the review applies it, so the saved setting holds even if
    // applying fails.
    settings.update { copy(arrowSpeed = setup) }
    review.setArrowSpeed(setup)
}

/** Dismisses the confirmation dialog and then deletes the reviewed clip. */
internal fun deleteReviewedClip(
    session: CaptureFacade,
    asksToDelete: MutableState<Boolean>
) {
    // The flag is cleared before deleting, so the dialog closes even if the deletion throws.
    asksToDelete.value = false
    (session.stateFlow.value.recording as? RecordingState.reviewing)?.takeID?.let { session.gallery.trash(it) }
    // close runs whether or not anything was trashed. When the recording is not in the reviewing
    // state, or has no takeID, the let block is skipped and the review still closes. The ID is
    // read from the state before close is called.
    close(session)
}

/** Sets the round button's accessible description to its label. */
private fun SemanticsPropertyReceiver.roundButtonDescription(label: String) {
    contentDescription = label
}

/** Sets the transport button's accessible description to its label. */
private fun SemanticsPropertyReceiver.transportButtonDescription(label: String) {
    contentDescription = label
}

/** Exposes the download action for assistive technology. */
private fun SemanticsPropertyReceiver.downloadDescription(strings: Localizer) {
    // Uses the same REVIEW.download key as the menu item's text, so the spoken name matches the
    // visible label.
    contentDescription = strings.get("REVIEW.download")
}

/**
 * Adds the download item, unless the clip comes from Photos, and the burn action,
 * which is enabled only when burning is possible.
 */
@Composable
private fun ColumnScope.SaveButtonMenuItems(
    isFromPhotos: Boolean,
    onSave: () -> Unit,
    onBurn: () -> Unit,
    canBurn: Boolean,
    strings: Localizer,
    menu: MutableState<Boolean>
) {
    // Clips from Photos get no download item, so the burn item may be the only one in the menu.
    if (!isFromPhotos) {
        // The icon has no description because the item's text already names the action for screen
        // readers.
        DropdownMenuItem(
            text = { Text(strings.get("REVIEW.download")) },
            onClick = {
                menu.value = false
                onSave()
            },
            leadingIcon = {
                Icon(
                    Icons.Default.Save,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
            }
        )
    }

    // The burn item is always listed and only greyed out when burning is not possible, so the menu
    // is never empty.
    DropdownMenuItem(
        text = { Text(strings.get("REVIEW.burnLayers")) },
        onClick = { menu.value = false; onBurn() },
        leadingIcon = {
            Icon(
                Icons.Default.Layers,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
        },
        enabled = canBurn
    )
}
