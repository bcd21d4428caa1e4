/*
 * Holds two questionnaire helpers: a note input whose text is owned by the caller, and the
 * icon-and-tint mapping for each discovery source answer. NoteField stacks its placeholder and
 * text field in one Box and reports every edit through onChange, so the caller must pass the new
 * string back as note before typing shows. Inside QuestionnaireSheetVariant, that object's own
 * icon overloads are picked instead of this top-level one.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AlternateEmail
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Newspaper
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * Free-text note input on a panel background; shows a placeholder while [note] is empty.
 * [large] switches to the bigger corner radius, padding and font size.
 */
@Composable
internal fun NoteField(note: String, large: Boolean, onChange: (String) -> Unit) {
	val strings = LocalStrings.current
	val palette = LocalStyle.current.palette
	Box(
		Modifier
			.fillMaxWidth()
			.clip(RoundedCornerShape(if (large) 16.dp else 14.dp))
			.background(palette.panel.compose())
			.padding(horizontal = if (large) 16.dp else 14.dp, vertical = if (large) 14.dp else 11.dp)
	) {
		// The placeholder and the typed text share this size, so the placeholder sits where the
		// first typed characters will appear: 20sp when large, 17sp otherwise.
		val size = if (large) 20.sp else 17.sp
		// Drawn before the field, so the field overlays it in the Box; the first keystroke makes
		// note non-empty and the placeholder drops out on the next recomposition.
		if (note.isEmpty()) {
			Text(
				strings.get("QUESTIONNAIRE.notePlaceholder"),
				color = palette.onGlassSecondary.compose(),
				style = systemStyle(FontWeight.Normal, size)
			)
		}
		// Up to three lines are shown, and the keyboard capitalizes sentences and offers a Done
		// action.
		BasicTextField(
			value = note,
			onValueChange = onChange,
			modifier = Modifier.fillMaxWidth(),
			textStyle = TextStyle(color = palette.onGlass.compose(), fontSize = size),
			keyboardOptions = KeyboardOptions(
				capitalization = KeyboardCapitalization.Sentences,
				imeAction = ImeAction.Done
			),
			maxLines = 3,
			cursorBrush = SolidColor(palette.accent.compose())
		)
	}
}

/** The icon and tint shown next to each discovery source answer. */
fun icon(source: DiscoverySource): AnswerIcon = when (source) {
	// The when has no else branch, so a new DiscoverySource value will not compile until it gets a
	// row here.
	DiscoverySource.appStoreSearch -> AnswerIcon(Icons.Rounded.Search, Tints.blue)
	DiscoverySource.coachOrClub -> AnswerIcon(Icons.Rounded.Groups, Tints.orange)
	DiscoverySource.wordOfMouth -> AnswerIcon(Icons.Rounded.Forum, Tints.green)
	DiscoverySource.socialMedia -> AnswerIcon(Icons.Rounded.AlternateEmail, Tints.pink)
	DiscoverySource.anotherOfMyApps -> AnswerIcon(Icons.Rounded.Apps, Tints.indigo)
	DiscoverySource.press -> AnswerIcon(Icons.Rounded.Newspaper, Tints.teal)
	DiscoverySource.other -> AnswerIcon(Icons.Rounded.MoreHoriz, Tints.gray)
}
