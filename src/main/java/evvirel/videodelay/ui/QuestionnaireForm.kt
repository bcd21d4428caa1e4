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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import evvirel.videodelay.application.Answers
import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.domain.SocialNetwork

/**
 * The sheet body. In the extended layout it is a bounded, corner-rounded panel sized from the
 * window; otherwise the content is shown as is. The layout chosen when the sheet first composes
 * is remembered for its lifetime.
 */
@Composable
fun QuestionnaireForm(store: QuestionnaireStore) {
    // This is read on every composition, but only the first value reaches extended below.
    val opensExtended = LocalWindowLayout.current.isExtended
    // Remembered without a key, so the first layout holds for the sheet's lifetime: a later switch
    // between extended and compact leaves the current sheet in its opening form.
    val extended = remember { opensExtended }
    if (extended) {
        // Read on each recomposition, so the panel's width and height still follow window size
        // changes while the layout stays extended.
        val size = LocalWindowSize.current
        // The 28 dp clip rounds the panel and cuts off content drawn past its corners. Content
        // starts at the top-left.
        Box(
            modifier = Modifier
                .width(WindowLayoutRules.panelWidth(size.width))
                .height(WindowLayoutRules.panelMaxHeight(size.height))
                .clip(RoundedCornerShape(28.dp)),
            contentAlignment = Alignment.TopStart,
        ) { QuestionnaireContent(store) }
    } else {
        // In the compact layout no size is imposed here, so the content fills what the caller
        // gives it.
        QuestionnaireContent(store)
    }
}

/** A back navigation control: an arrow in the palette's accent colour, described by the back label. */
@Composable
internal fun backIcon(strings: Localizer, palette: Palette) {
    // AutoMirrored turns the arrow around in right-to-left layouts. Unlike the other icons here it
    // has a description, because it is the back button's only content.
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
private fun noteChanged(onNote: (String) -> Unit, noteValue: String) {
    // Clipped before it reaches the state, so the box never shows text the store would clip.
    onNote(QuestionnaireStore.clipped(noteValue))
}

/** The primary advance control's Continue label. */
@Composable
private fun RowScope.continueLabel(strings: Localizer) {
    Text(strings.get("QUESTIONNAIRE.continue"), style = systemStyle(FontWeight.SemiBold, 17.sp))
}

/** The picker's new query, applied as typed. */
private fun queryChanged(onQuery: (String) -> Unit, queryValue: String) {
    // Unlike the note boxes, the query is kept exactly as typed, with no clipping.
    onQuery(queryValue)
}

/** A sport's localized name, shown on its picker row. */
private fun sportLabel(strings: Localizer, sport: Sport): String = strings.get(L.Questionnaire.sport(sport))

/** The sports note's new text, clipped, kept in the note state and written through to the store. */
private fun sportsNoteChanged(store: QuestionnaireStore, onNote: (String) -> Unit, noteValue: String) {
    // Clipped once, so the note state and the store receive the same value.
    val clipped = QuestionnaireStore.clipped(noteValue)
    // The local state is updated before the store, and both get the same clipped text.
    onNote(clipped)
    // Written on every change rather than on leaving the step, so the store matches what the sheet
    // shows.
    store.writeSportsNote(clipped)
}

/**
 * The body of one page.
 * The order here does not drive navigation. The next page is set explicitly in each click handler.
 *
 * Transitions are keyed on page, and the body reads shown rather than page, so the outgoing
 * page keeps drawing its own content while it animates out.
 */
@Composable
internal fun pageContent(
    shown: QuestionnairePage,
    strings: Localizer,
    store: QuestionnaireStore,
    palette: Palette,
    answers: Answers,
    query: String,
    note: String,
    onPage: (QuestionnairePage) -> Unit,
    onQuery: (String) -> Unit,
    onNote: (String) -> Unit,
) {
    // The scroll comes after fillMaxSize and before the paddings, so the viewport fills the page
    // and the 24 dp bottom gap scrolls with the content. The scroll state is remembered per shown
    // page, so a page scrolls apart from the one fading out.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
    ) {
        when (shown) {
            QuestionnairePage.source -> {
                Heading(strings.get("QUESTIONNAIRE.sourceQuestion"), strings.get("QUESTIONNAIRE.sourceNote"))
                // Rows follow DiscoverySource.allCases order. When QuestionnaireRules.after
                // returns null, the sheet stays here with the tapped row shown as chosen.
                for (source in DiscoverySource.allCases) {
                    // The click handler reads store.answers, not the captured answers. That
                    // snapshot was taken at composition and does not yet include the choice
                    // just made.
                    AnswerRow(
                        icon(source),
                        strings.get(L.Questionnaire.source(source)),
                        answers.source == source,
                        true,
                        onClick = {
                            store.choose(source)
                            // The chosen source decides which page follows, if any.
                            QuestionnaireRules.after(store.answers.source)?.let(onPage)
                        },
                    )
                }
                Text(
                    text = strings.get("QUESTIONNAIRE.privacy"),
                    modifier = Modifier.padding(top = 18.dp),
                    color = palette.onGlassSecondary.compose(),
                    style = systemStyle(FontWeight.Normal, 13.sp),
                )
            }
            // Picking a network moves straight to the sports page with no confirm step.
            // Tapping again only replaces the stored network.
            QuestionnairePage.whichNetwork -> {
                Heading(strings.get("QUESTIONNAIRE.socialQuestion"), strings.get("QUESTIONNAIRE.socialNote"))
                // Rows follow SocialNetwork.allCases order. With chevron set they take the button
                // role, not the checkbox role.
                for (network in SocialNetwork.allCases) {
                    AnswerRow(
                        icon(network),
                        strings.get(L.Questionnaire.social(network)),
                        answers.social == network,
                        true,
                        onClick = {
                            store.name(network)
                            onPage(QuestionnairePage.sports)
                        },
                    )
                }
            }
            QuestionnairePage.whereElse -> {
                Heading(strings.get("QUESTIONNAIRE.otherQuestion"), strings.get("QUESTIONNAIRE.otherNote"))
                // Typing here changes only the local note. The store receives it only when
                // Continue is pressed.
                NoteField(note, true) { noteChanged(onNote, it) }
                // This uses the same warning key as the one under the sports "other" note.
                Text(
                    text = strings.get("QUESTIONNAIRE.noteWarning"),
                    modifier = Modifier.padding(top = 12.dp),
                    color = palette.onGlassSecondary.compose(),
                    style = systemStyle(FontWeight.Normal, 13.sp),
                )
                // Submitting stores the text as the source note and then clears the buffer.
                // Without the clear, that text would reappear in the "other" sport note on the
                // next page.
                Button(
                    colors = ButtonDefaults.buttonColors(containerColor = palette.accent.compose()),
                    modifier = Modifier.fillMaxWidth().padding(top = 24.dp).heightIn(min = 50.dp),
                    onClick = {
                        store.writeSourceNote(note)
                        onNote("")
                        onPage(QuestionnairePage.sports)
                    },
                ) {
                    continueLabel(strings)
                }
            }
            QuestionnairePage.sports -> {
                Heading(strings.get("QUESTIONNAIRE.sportsQuestion"), strings.get("QUESTIONNAIRE.sportsNote"))
                // The query is screen-level saved state, so it survives leaving this page and
                // coming back.
                SearchField(query) { queryChanged(onQuery, it) }
                // Matching runs against the localized labels, so the search follows the text
                // the user sees. It is recomputed on every recomposition of this page.
                val matches = Sport.matching(query) { strings.get(L.Questionnaire.sport(it)) }
                // The empty-result message is shown in place of rows, never beside them.
                if (matches.isEmpty()) {
                    // Shown when the query matches nothing. The loop below then adds no rows.
                    Text(
                        text = strings.get("QUESTIONNAIRE.noMatch"),
                        modifier = Modifier.padding(vertical = 24.dp),
                        color = palette.onGlassSecondary.compose(),
                        style = systemStyle(FontWeight.Normal, 16.sp),
                    )
                }
                // Only matching sports get rows. A query that hides "other" also hides its note
                // field, while the note itself stays in state.
                for (sport in matches) {
                    // This is the selection as of this composition. It decides the row's look
                    // and whether the note field shows, not what the click handler tests.
                    val chosen = answers.contains(sport)
                    // Once answers.isFull, only already chosen rows stay enabled, so a choice can
                    // be removed but no new one added.
                    AnswerRow(
                        icon(sport),
                        strings.get(L.Questionnaire.sport(sport)),
                        chosen,
                        false,
                        chosen || !answers.isFull,
                    ) {
                        // The toggle must run before the check below. The check reads
                        // store.answers, so it sees the state after this click.
                        store.toggle(sport)
                        // Dropping "other" also drops its note.
                        if (sport == Sport.other && !store.answers.contains(Sport.other)) {
                            // This clears the local note buffer only. No store write happens here.
                            onNote("")
                        }
                    }
                    // The note field sits directly under the "other" row and only while
                    // "other" is selected in the composed state.
                    if (sport == Sport.other && chosen) {
                        // AnswerRow's own 10 dp bottom padding puts the field 10 dp under the
                        // "other" row. The 14 dp here spaces it from the next row, and 8 dp
                        // indents it.
                        Column(
                            modifier = Modifier.padding(start = 8.dp, bottom = 14.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Each keystroke is written to the store at once. The source note,
                            // by contrast, is written only when Continue is pressed.
                            NoteField(note, false) { sportsNoteChanged(store, onNote, it) }
                            // The warning sits in the same column, 8 dp under the field.
                            Text(
                                text = strings.get("QUESTIONNAIRE.noteWarning"),
                                color = palette.onGlassSecondary.compose(),
                                style = systemStyle(FontWeight.Normal, 12.sp),
                            )
                        }
                    }
                }
            }
        }
    }
}
