/*
 * Supplies content builders for AnimatedVisibility blocks in the control layers: an auto-record
 * indicator, control tiles in a direction-switching stack or a scrolling column, and bottom
 * controls that give way to a notice in sensor mode. It also holds integer slide-offset helpers
 * and a zoom handler. The private variants repeat the public bodies, but their callbacks are
 * non-nullable.
 */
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

@Composable
internal fun AnimatedVisibilityScope.autoRecordContent(state: SessionState) {
    // The indicator shows recording while the session's recording reports running.
    AutoRecordIndicator(isRecording = state.recording.isRunning)
}

/**
 * In portrait the stack is vertical, with 10 units between tiles.
 */
@Composable
internal fun AnimatedVisibilityScope.controlTilesContent(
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
    showConsole: (() -> Unit)?
) = AdaptiveStack(vertical = portrait, spacing = 10) {
    ControlTiles(container, state, gridOn, isEditingGuides, reveal, toggleGuides, showAutoRecord, showSettings, isSensor, showConsole)
}

@Composable
internal fun AnimatedVisibilityScope.bottomControlsContent(
    isSensor: Boolean,
    container: AppContainerApi,
    state: SessionState,
    portrait: Boolean,
    recordingStartedAt: Long?,
    reveal: () -> Unit,
    showLater: (String) -> Unit,
    showGallery: () -> Unit,
    showStats: (() -> Unit)?
) {
    // In sensor mode the bottom controls are replaced by a notice that the controls have moved.
    if (isSensor) {
        ControlsMoved()
    } else {
        BottomControls(container, state, portrait, recordingStartedAt, reveal, showLater, showGallery, showStats)
    }
}

/**
 * The slide moves a quarter of the width. A 400 px panel moves 100 px.
 */
internal fun horizontalOffsetIn(it: Int) = it / 4

internal fun horizontalOffsetOut(it: Int) = it / 4

@Composable
internal fun AnimatedVisibilityScope.horizontalPanelContent(
    container: AppContainerApi,
    state: SessionState,
    gridOn: Boolean,
    isEditingGuides: Boolean,
    reveal: () -> Unit,
    toggleGuides: () -> Unit,
    showAutoRecord: () -> Unit,
    showSettings: () -> Unit,
    isSensor: Boolean,
    showConsole: (() -> Unit)?
) {
    // The column scrolls, so tiles that overflow the panel's height can still be reached.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        ControlTiles(container, state, gridOn, isEditingGuides, reveal, toggleGuides, showAutoRecord, showSettings, isSensor, showConsole)
    }
}

/**
 * The slide moves a sixth of the height. A 360 px panel moves 60 px.
 */
internal fun verticalOffsetIn(it: Int) = it / 6

internal fun verticalOffsetOut(it: Int) = it / 6

/**
 * The zoom stop goes to the session first, then reveal is called.
 */
internal fun zoomChanged(session: CaptureFacade, reveal: () -> Unit, stop: Double) {
    session.setZoom(stop)
    reveal()
}

@Composable
private fun AnimatedVisibilityScope.autoRecordBadge(state: SessionState) {
    AutoRecordIndicator(isRecording = state.recording.isRunning)
}

/**
 * Because showConsole is non-null here, ControlTiles always adds the console tile.
 */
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
 * This matches the public version, except that showStats is non-null.
 */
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
    AutoRecordIndicator(isRecording = state.recording.isRunning)
}

private fun quarter(it: Int) = it / 4

private fun quarterAlt(it: Int) = it / 4

/**
 * This is the scrolling-column tile layout, with a console callback that is always present.
 */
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
    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        ControlTiles(container, state, gridOn, isEditingGuides, reveal, toggleGuides, showAutoRecord, showSettings, isSensor, showConsole)
    }
}

private fun sixthOfIntB(it: Int) = it / 6

private fun sixthOfIntC(it: Int) = it / 6
