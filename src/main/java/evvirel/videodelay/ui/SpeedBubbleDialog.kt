/*
 * Shows a dialog of recording conditions built from localized strings and the style palette.
 * Bubble wraps any content in an AlertDialog with one done button. ConditionsBubble fills a column
 * with a title, four icon-and-text rows drawn by Condition, a divider and a smaller note below it.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings

// Dialog wrapper that shows the given content with a single confirm button that dismisses it.
@Composable
internal fun Bubble(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // The strings are read once here and handed to BubbleDoneButton, so the button label follows
    // the current locale.
    val strings = LocalStrings.current
    // Tapping outside the dialog and tapping the done button both call the same onDismiss. There
    // is no separate dismiss button, so the caller alone decides when the dialog goes away.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            BubbleDoneButton(strings, onDismiss)
        },
        text = { content() },
    )
}

/**
 * Takes no parameters. Every text comes from a fixed key in LocalStrings, and every colour comes
 * from the LocalStyle palette passed through compose.
 */
@Composable
internal fun ConditionsBubble() {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is the largest text in the column: 17 sp, semibold.
        Text(
            text = strings.get("SPEED.conditions"),
            color = compose(palette.onGlass),
            style = systemStyle(FontWeight.SemiBold, 17.sp),
        )
        // The four conditions always appear in this fixed order, and each row has the same shape.
        Condition(icon = AppIcons.quiet, text = strings.get("SPEED.conditionQuiet"))
        Condition(icon = AppIcons.ear, text = strings.get("SPEED.conditionDistance"))
        Condition(icon = AppIcons.phone, text = strings.get("SPEED.conditionPhone"))
        Condition(icon = AppIcons.timer, text = strings.get("SPEED.conditionTail"))
        // The divider's 2 dp vertical padding adds to the column's 10 dp spacing, which sets the
        // explanation a little further apart.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 2.dp),
            color = compose(palette.hairline),
        )
        // This note uses the secondary colour at 12 sp, below the 15 sp condition rows.
        Text(
            text = strings.get("SPEED.howItWorks"),
            color = compose(palette.onGlassSecondary),
            style = systemStyle(FontWeight.Normal, 12.sp),
        )
    }
}

@Composable
private fun Condition(icon: ImageVector, text: String) {
    val palette = LocalStyle.current.palette
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has no description because the text beside it carries the meaning. With
        // Alignment.Top, the 1 dp top padding inside the 18 dp box moves the icon down to sit with
        // the text's first line.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .padding(top = 1.dp),
            tint = compose(palette.accent),
        )
        Text(
            text = text,
            color = compose(palette.onGlass),
            style = systemStyle(FontWeight.Normal, 15.sp),
        )
    }
}
