/*
 * Builds the capture screen's control overlay. On an extended window it hands every input to the
 * extended layer. Otherwise it builds a compact column padded to the safe-drawing area: a top row
 * with a status column on the left and control tiles on the right, a flexible spacer, then the
 * bottom controls. The status column is always composed. The tiles and bottom controls fade and
 * slide with the controls-visible flag, moving by one sixth of their own height, from above and
 * from below.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.SessionState

/**
 * A null showStats, showConsole or showRating is passed through unchanged. ControlTiles, for
 * example, adds the console tile only when its callback is non-null.
 */
@Composable
internal fun ControlLayer(
    container: AppContainerApi,
    state: SessionState,
    announcement: Announcement?,
    portrait: Boolean,
    stacksPill: Boolean,
    controlsVisible: Boolean,
    gridOn: Boolean,
    isEditingGuides: Boolean,
    recordingStartedAt: Long?,
    reveal: () -> Unit,
    toggleGuides: () -> Unit,
    showLater: (String) -> Unit,
    showSettings: () -> Unit,
    showGallery: () -> Unit,
    showFailureDetail: () -> Unit,
    showAutoRecord: () -> Unit,
    showStats: (() -> Unit)?,
    isSensor: Boolean,
    showConsole: (() -> Unit)?,
    showRating: (() -> Unit)?,
) {
    // The window layout is read from the composition local rather than measured here.
    val extended = LocalWindowLayout.current.isExtended
    if (extended) {
        ExtendedControlLayer(
            container = container,
            state = state,
            announcement = announcement,
            controlsVisible = controlsVisible,
            gridOn = gridOn,
            isEditingGuides = isEditingGuides,
            recordingStartedAt = recordingStartedAt,
            reveal = reveal,
            toggleGuides = toggleGuides,
            showLater = showLater,
            showSettings = showSettings,
            showGallery = showGallery,
            showStats = showStats,
            showFailureDetail = showFailureDetail,
            showAutoRecord = showAutoRecord,
            showConsole = showConsole,
            isSensor = isSensor,
            showRating = showRating,
            stacksPill = stacksPill,
        )
    } else {
        // In the compact branch the session is used only to bind the acknowledge callback.
        val session = container.session
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 18.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The status column takes the row's leftover width through its weight, and the tiles
            // keep their own width on the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The top-left controls stay composed even when the other controls are hidden;
                    // only they receive the visibility flag.
                    TopLeftControls(
                        container = container,
                        state = state,
                        controlsVisible = controlsVisible,
                        isSensor = isSensor,
                        reveal = reveal,
                        showRating = showRating,
                        stacksPill = stacksPill,
                    )
                    // A sensor banner is added only when the screen is in sensor mode.
                    if (isSensor) {
                        SensorStanding(container = container)
                    }
                    val telemetry = container.telemetry
                    val failure = state.failure
                    val recording = state.recording
                    val mode = state.mode
                    val failureDetail = state.failureDetail
                    // The banner receives only the count of saves in flight, not the saves
                    // themselves.
                    val savesInFlightCount = state.savesInFlight.size
                    // The callback is remembered per session, so the same instance is kept until
                    // the session changes.
                    val acknowledge = remember(session) { session::acknowledgeClipResult }
                    StatusBanner(
                        telemetry = telemetry,
                        failure = failure,
                        recording = recording,
                        announcement = announcement,
                        mode = mode,
                        failureDetail = failureDetail,
                        savesInFlight = savesInFlightCount,
                        onDismiss = acknowledge,
                        onShowDetail = showFailureDetail,
                    )
                    // The auto-record badge follows the armed flag alone, not the controls-visible
                    // flag.
                    AnimatedVisibility(
                        visible = state.autoRecordArmed,
                        enter = fadeIn(tween(200)),
                        exit = fadeOut(tween(200)),
                    ) {
                        autoRecordContent(state = state)
                    }
                }
                Spacer(Modifier.width(12.dp))
                // The tiles slide in from above. negatedSixth turns a 300 px height into a -50 px
                // start offset.
                AnimatedVisibility(
                    visible = controlsVisible,
                    enter = fadeIn(tween(280)) + slideInVertically(tween(280)) { negatedSixth(it) },
                    exit = fadeOut(tween(280)) + slideOutVertically(tween(280)) { negatedSixth(it) },
                ) {
                    // In portrait the tiles stack vertically.
                    controlTilesContent(
                        portrait = portrait,
                        container = container,
                        state = state,
                        gridOn = gridOn,
                        isEditingGuides = isEditingGuides,
                        reveal = reveal,
                        toggleGuides = toggleGuides,
                        showAutoRecord = showAutoRecord,
                        showSettings = showSettings,
                        isSensor = isSensor,
                        showConsole = showConsole,
                    )
                }
            }
            // This spacer takes all free height, which pins the bottom controls to the lower edge.
            Spacer(Modifier.weight(1f))
            // The bottom controls slide in from below. A 300 px height starts 50 px down.
            AnimatedVisibility(
                visible = controlsVisible,
                enter = fadeIn(tween(280)) + slideInVertically(tween(280)) { sixthOfInt(it) },
                exit = fadeOut(tween(280)) + slideOutVertically(tween(280)) { sixthOfInt(it) },
            ) {
                bottomControlsContent(
                    isSensor = isSensor,
                    container = container,
                    state = state,
                    portrait = portrait,
                    recordingStartedAt = recordingStartedAt,
                    reveal = reveal,
                    showLater = showLater,
                    showGallery = showGallery,
                    showStats = showStats,
                )
            }
        }
    }
}

/**
 * The sign is applied before dividing. Integer division truncates toward zero, so 301 gives -50.
 */
private fun negatedSixth(it: Int) = -it / 6

/**
 * Integer division truncates, so 305 gives 50.
 */
private fun sixthOfInt(it: Int) = it / 6
