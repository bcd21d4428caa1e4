/*
 * Lays out the whole questionnaire screen as a header, a page body and an optional footer, and
 * owns the screen's navigation state. The current page, the search query and the draft note live
 * in rememberSaveable state here, so they survive configuration changes. They are passed down to
 * pageContent together with setter lambdas, while answers come from the store's flow. The back
 * button, the progress bar and the footer all follow the current page through canGoBack, step and
 * QuestionnaireRules.footer.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.QuestionnaireStore
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * The questionnaire screen: a header with a back button and a step progress bar, the
 * animated content of the current page and the footer button that the page asks for.
 */
@Composable
public fun QuestionnaireContent(
    store: QuestionnaireStore,
    initialPage: QuestionnairePage = QuestionnairePage.source,
) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    val answers by store.answersFlow.collectAsState()
    // The state object is kept, not only a delegate, because advanceFromSource needs the
    // MutableState itself. page on the next line delegates to this same state, so both always see
    // one value.
    val pageState = rememberSaveable { mutableStateOf(initialPage) }
    var page by pageState
    // The query is never cleared on this screen, so the sports search keeps its text after going
    // back and forth.
    var query by rememberSaveable { mutableStateOf("") }
    // One note draft is shared by the "where else" page and the sports "other" field. Clearing it
    // in one place clears it for both.
    var note by rememberSaveable { mutableStateOf("") }
    // imePadding after safeDrawingPadding keeps the footer above the on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.window.compose())
            .safeDrawingPadding()
            .imePadding(),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 20.dp, top = 10.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When the button is not allowed, it is hidden with alpha 0 rather than removed, so
            // the progress bar keeps the same start and width on every page. Setting enabled to
            // false stops taps while it is invisible.
            IconButton(
                enabled = page.canGoBack,
                onClick = {
                    // Going back returns to the first page and drops the typed note.
                    note = ""
                    page = QuestionnairePage.source
                },
                modifier = Modifier.alpha(if (page.canGoBack) 1f else 0f),
            ) {
                backIcon(strings, palette)
            }
            // The fill fraction is step divided by STEPS. For example, step 2 of 4 would give 0.5,
            // a half-filled bar. Changes animate over 250 ms.
            val filled by animateFloatAsState(
                targetValue = page.step / QuestionnaireRules.STEPS.toFloat(),
                animationSpec = tween(durationMillis = 250),
            )
            // The step pattern is filled with the current step and the total number of steps, to
            // describe the bar for accessibility.
            val stepLabel = strings.format(L.Questionnaire.step(0L, 0L), page.step, QuestionnaireRules.STEPS)
            // The track has no text of its own, so it carries the step label as its content
            // description.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(6.dp)
                    .clip(CircleShape)
                    .background(palette.panel.compose())
                    .semantics { contentDescription = stepLabel },
            ) {
                // fillMaxWidth with the animated fraction draws the accent part as that share of
                // the track's width.
                Box(
                    Modifier
                        .fillMaxWidth(filled)
                        .fillMaxHeight()
                        .clip(CircleShape)
                        .background(palette.accent.compose()),
                )
            }
        }
        // weight(1f) gives the body all the height between the header and the footer. The lambda
        // receives the page being shown, which may be the outgoing one during a fade.
        AnimatedContent(
            targetState = page,
            modifier = Modifier.weight(1f),
            transitionSpec = { fadeIn() togetherWith fadeOut() },
        ) { shown ->
            pageContent(
                shown,
                strings,
                store,
                palette,
                answers,
                query,
                note,
                onPage = { page = it },
                onQuery = { query = it },
                onNote = { note = it },
            )
        }
        // The footer kind comes from QuestionnaireRules for the current page. null means no footer
        // button.
        when (QuestionnaireRules.footer(page)) {
            QuestionnaireRules.Footer.skip -> {
                // Skip always ends on the sports page, whatever page it was pressed on.
                OutlinedButton(
                    onClick = { advanceFromSource(store, pageState) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp).heightIn(min = 50.dp),
                ) {
                    footerNext(strings, palette)
                }
            }
            QuestionnaireRules.Footer.send -> {
                // Send stays disabled until at least one sport is chosen. When pressed, it calls
                // store.submit directly.
                val enabled = answers.sports.isNotEmpty()
                val colors = ButtonDefaults.buttonColors(containerColor = palette.accent.compose())
                Button(onClick = store::submit, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp).heightIn(min = 50.dp), enabled = enabled, colors = colors) {
                    footerSubmit(strings)
                }
            }
            null -> Unit
        }
    }
}
