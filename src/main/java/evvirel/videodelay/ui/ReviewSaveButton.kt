package evvirel.videodelay.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import evvirel.videodelay.ui.localization.LocalStrings

/** Save control. Shows a spinner while saving and a check once saved.
 *  A tap saves the clip, or starts burn-in for Photos items; a long press
 *  opens a menu with the download and burn-layers entries. */
@Composable
internal fun SaveButton(
    isSaving: Boolean,
    isSaved: Boolean,
    isFromPhotos: Boolean,
    canBurn: Boolean,
    onSave: () -> Unit,
    onBurn: () -> Unit,
) {
    // The locals are read here because .current needs a composable context, which the semantics
    // and click lambdas lack.
    val strings = LocalStrings.current
    val style = LocalStyle.current
    // Closed again by dismissal or by picking either entry.
    var menuExpanded by remember { mutableStateOf(false) }
    // Photos items are only actionable when burn-in can be offered.
    val enabled = !isSaving && !isSaved && (!isFromPhotos || canBurn)
    // The menu opens only by a long press on the inner box, which shares the enabled flag. So
    // while saving, once saved, or for a Photos item that cannot burn, neither the tap nor the
    // menu responds.
    Box(contentAlignment = Alignment.TopStart) {
        // Idle and disabled dims to 0.35; while saving or saved the button is also disabled but
        // stays fully opaque, so the spinner and check are not faded.
        Box(
            modifier = Modifier
                .alpha(if (enabled || isSaving || isSaved) 1f else 0.35f)
                .combinedClickable(
                    enabled = enabled,
                    onLongClick = { menuExpanded = true },
                    onClick = {
                        if (isFromPhotos) onBurn()
                        else onSave()
                    },
                )
                // The download icon has no description of its own.
                .semantics {
                    // Applies to the whole 44dp box; the saved check also carries its own
                    // description.
                    contentDescription = strings.get("REVIEW.download")
                }
                .size(44.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Saving is checked first, so the spinner wins if both flags are true.
            when {
                // The spinner has no description of its own, so while saving only the box's
                // download label is announced. It is 18 dp, while both icons are 19 dp.
                isSaving -> CircularProgressIndicator(
                    color = style.palette.onGlass.compose(),
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(18.dp),
                )
                // Accent tint sets the finished state apart from the onGlass spinner and the idle
                // icon.
                isSaved -> Icon(
                    AppIcons.savedCheck,
                    contentDescription = strings.get("REVIEW.saved"),
                    tint = style.palette.accent.compose(),
                    modifier = Modifier.size(19.dp),
                )
                else -> Icon(
                    AppIcons.download,
                    contentDescription = null,
                    tint = style.palette.onGlass.compose(),
                    modifier = Modifier.size(19.dp),
                )
            }
        }
        // Anchored to the outer Box, so the menu opens at the button.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            /*
             * Adds the download item, unless the clip comes from Photos, and the burn action,
             * which is enabled only when burning is possible.
             */
            // Clips from Photos get no download item, so the burn item may be the only one in the menu.
            if (!isFromPhotos) {
                // The icon has no description because the item's text already names the action for screen
                // readers.
                DropdownMenuItem(
                    text = { Text(strings.get("REVIEW.download")) },
                    onClick = {
                        menuExpanded = false
                        onSave()
                    },
                    leadingIcon = {
                        Icon(
                            AppIcons.download,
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
                onClick = { menuExpanded = false; onBurn() },
                leadingIcon = {
                    Icon(
                        AppIcons.Burn,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                },
                enabled = canBurn
            )
        }
    }
}
