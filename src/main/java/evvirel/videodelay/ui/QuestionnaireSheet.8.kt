package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import evvirel.videodelay.application.QuestionnaireStore
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.Sport
import evvirel.videodelay.ui.localization.Localizer

/**
 * The sheet body. In the extended layout it is a bounded, corner-rounded panel sized from the
 * window; otherwise the content is shown as is. The layout chosen when the sheet first composes
 * is remembered for its lifetime.
 */
@Composable
fun sheetBody(store: QuestionnaireStore) {
    val opensExtended = LocalWindowLayout.current.isExtended
    // Remembered without a key, so the first layout holds for the sheet's lifetime: a later switch
    // between extended and compact leaves the current sheet in its opening form.
    val extended = remember { opensExtended }
    if (extended) {
        // Read on each recomposition, so the panel's width and height still follow window size
        // changes while the layout stays extended.
        val size = LocalWindowSize.current
        Box(
            modifier = Modifier
                .width(WindowLayoutRules.panelWidth(size.width))
                .height(WindowLayoutRules.panelMaxHeight(size.height))
                .clip(RoundedCornerShape(28.dp)),
            contentAlignment = Alignment.TopStart,
        ) { QuestionnaireContent(store) }
    } else {
        QuestionnaireContent(store)
    }
}

/** A back navigation control: an arrow in the palette's accent colour, described by the back label. */
@Composable
private fun toolbarIcon(strings: Localizer, palette: Palette) {
    Icon(
        Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = strings.get("QUESTIONNAIRE.back"),
        tint = compose(palette.accent)
    )
}

/** Sets the step label as the content description of the slot. */
private fun Modifier.stepDescription(stepLabel: String) = semantics { contentDescription = stepLabel }

/** The step transition: a 250 ms cross-fade. */
private fun AnimatedContentTransitionScope<QuestionnairePage>.contentTransform(): ContentTransform =
    fadeIn(tween(250)) togetherWith fadeOut(tween(250))

/** A note box's new text, clipped and kept in the note state. */
private fun noteChanged(note: MutableState<String>, noteValue: String) {
    // Clipped before it reaches the state, so the box never shows text the store would clip.
    note.value = QuestionnaireStore.clipped(noteValue)
}

/** The primary advance control's Continue label. */
@Composable
private fun RowScope.continueLabel(strings: Localizer) {
    Text(strings.get("QUESTIONNAIRE.continue"), style = systemStyle(FontWeight.SemiBold, 17.sp))
}

/** The picker's new query, applied as typed. */
private fun queryChanged(query: MutableState<String>, queryValue: String) {
    // Unlike the note boxes, the query is kept exactly as typed, with no clipping.
    query.value = queryValue
}

/** A sport's localized name, shown on its picker row. */
private fun sportLabel(strings: Localizer, sport: Sport): String = strings.get(L.Questionnaire.sport(sport))

/** The sports note's new text, clipped, kept in the note state and written through to the store. */
private fun sportsNoteChanged(store: QuestionnaireStore, note: MutableState<String>, noteValue: String) {
    // Clipped once, so the note state and the store receive the same value.
    val clipped = QuestionnaireStore.clipped(noteValue)
    note.value = clipped
    // Written on every change rather than on leaving the step, so the store matches what the sheet
    // shows.
    store.writeSportsNote(note.value)
}
