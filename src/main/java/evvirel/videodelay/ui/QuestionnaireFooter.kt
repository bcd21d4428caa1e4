/*
 * Holds the footer pieces of the questionnaire: the skip action that moves on to the sports page,
 * the two footer labels, and a clear icon. The page is read and written through the MutableState
 * that QuestionnaireContent owns, so a change here causes that screen to recompose.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import evvirel.videodelay.application.QuestionnaireStore
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.localization.Localizer

private fun currentPage(pageState: MutableState<QuestionnairePage>): QuestionnairePage =
    pageState.value

private fun setCurrentPage(
    pageState: MutableState<QuestionnairePage>,
    page: QuestionnairePage
) {
    pageState.value = page
}

// On the source page, commits the selected discovery source before moving on to the sports page.
internal fun advanceFromSource(store: QuestionnaireStore, pageState: MutableState<QuestionnairePage>) {
    // The source is committed only on the source page. It passes store.choose the source already
    // held in the store's answers. If no source is held, nothing is committed.
    if (currentPage(pageState) == QuestionnairePage.source) {
        store.answers.source?.let {
            store.choose(it)
        }
    }
    // Runs in every case, so the page becomes sports even when no source was committed.
    setCurrentPage(pageState, QuestionnairePage.sports)
}

@Composable
internal fun RowScope.footerNext(
    strings: Localizer,
    palette: Palette
) {
    // The skip text is tinted onGlass to suit the outlined button it sits in.
    Text(
        text = strings.get("QUESTIONNAIRE.skip"),
        style = systemStyle(FontWeight.SemiBold, 17.sp),
        color = palette.onGlass.compose()
    )
}

@Composable
internal fun RowScope.footerSubmit(strings: Localizer) {
    // No colour is set, so the text takes the button's content colour, which also follows its
    // enabled state.
    Text(
        text = strings.get("QUESTIONNAIRE.send"),
        style = systemStyle(FontWeight.SemiBold, 17.sp)
    )
}

@Composable
private fun ClearIcon(palette: Palette) {
    // The cancel glyph has no content description of its own.
    Icon(
        imageVector = Icons.Rounded.Cancel,
        contentDescription = null,
        tint = palette.onGlassSecondary.compose()
    )
}
