package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.SessionState

private fun dismissClipResult(
    session: CaptureFacade,
    showsFailureDetail: MutableState<Boolean>
) {
    // The failure detail is hidden whenever the clip result is acknowledged through this path.
    setFailureDetailShown(showsFailureDetail, false)
    session.acknowledgeClipResult()
}

private fun onLaterSelected(later: MutableState<String>, selected: String) {
    setLater(later, selected)
}

private fun onConsoleIntroDone(
    container: AppContainerApi,
    showsConsoleIntro: MutableState<Boolean>,
    joinsAfterIntro: MutableState<Boolean>,
    showsConnect: MutableState<Boolean>
) {
    // The intro is marked seen whether or not a join was waiting on it.
    setConsoleIntroShown(showsConsoleIntro, false)
    container.settings.sawConsoleIntro()
    // The connect screen opens only when a join was deferred until the intro ended. The pending
    // flag is cleared first so it fires once.
    if (joinsAfterIntroPending(joinsAfterIntro)) {
        setJoinsAfterIntro(joinsAfterIntro, false)
        setShowsConnect(showsConnect, true)
    }
}

private fun onGallerySubjectOpened(
    session: CaptureFacade,
    showsGallery: MutableState<Boolean>,
    reviewFromGallery: MutableState<Boolean>,
    subject: ReviewSubject
) {
    // The gallery closes and the review is flagged as coming from it before the clip is opened.
    setShowsGallery(showsGallery, false)
    setReviewFromGallery(reviewFromGallery, true)
    session.openedClip(subject)
}

@Composable
private fun AnimatedVisibilityScope.autoRecordBadge(state: SessionState) {
    AutoRecordIndicator(active = state.recording.isRunning)
}

/**
 * -it / 6 parses as (-it) / 6 and Kotlin Int division truncates toward zero, so 20 gives -3 and
 * -20 gives 3. Int.MIN_VALUE negates to itself, so its result stays negative.
 */
private fun negatedSixth(it: Int) = -it / 6

private fun negatedSixthAlt(it: Int) = -it / 6

@Composable
private fun AnimatedVisibilityScope.adaptiveControlTiles(
    portrait: Boolean,
    container: AppContainerApi,
    state: SessionState,
    gridOn: Boolean,
    isEditingGuides: Boolean,
    reveal: () -> Unit,
    toggleGuides: () -> Unit,
    showAutoRecord: () -> Unit,
    showSettings: () -> Unit,
    isSensor: Boolean,
    showConsole: () -> Unit
) = AdaptiveStack(vertical = portrait, spacing = 10) {
    ControlTiles(container, state, gridOn, isEditingGuides, reveal, toggleGuides, showAutoRecord, showSettings, isSensor, showConsole)
}

/**
 * Truncates toward zero: 20 gives 3, -20 gives -3.
 */
private fun sixthOfInt(it: Int) = it / 6

private fun sixthOfIntAlt(it: Int) = it / 6

@Composable
private fun AnimatedVisibilityScope.sensorOrBottomControls(
    isSensor: Boolean,
    container: AppContainerApi,
    state: SessionState,
    portrait: Boolean,
    recordingStartedAt: Long?,
    reveal: () -> Unit,
    showLater: (String) -> Unit,
    showGallery: () -> Unit,
    showStats: () -> Unit
) {
    if (isSensor) {
        ControlsMoved()
    } else {
        BottomControls(container, state, portrait, recordingStartedAt, reveal, showLater, showGallery, showStats)
    }
}

@Composable
private fun AnimatedVisibilityScope.extendedAutoRecordBadge(state: SessionState) {
    AutoRecordIndicator(active = state.recording.isRunning)
}

/**
 * Truncates toward zero: 10 gives 2, -10 gives -2.
 */
private fun quarter(it: Int) = it / 4

private fun quarterAlt(it: Int) = it / 4

@Composable
private fun AnimatedVisibilityScope.extendedControlColumn(
    container: AppContainerApi,
    state: SessionState,
    gridOn: Boolean,
    isEditingGuides: Boolean,
    reveal: () -> Unit,
    toggleGuides: () -> Unit,
    showAutoRecord: () -> Unit,
    showSettings: () -> Unit,
    isSensor: Boolean,
    showConsole: () -> Unit
) {
    // Scrolls vertically so every tile stays reachable when the column is taller than the space it
    // gets.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        ControlTiles(container, state, gridOn, isEditingGuides, reveal, toggleGuides, showAutoRecord, showSettings, isSensor, showConsole)
    }
}

private fun sixthOfIntB(it: Int) = it / 6

private fun sixthOfIntC(it: Int) = it / 6

private fun zoomChanged(session: CaptureFacade, reveal: () -> Unit, stop: Double) {
    session.setZoom(stop)
    reveal()
}
