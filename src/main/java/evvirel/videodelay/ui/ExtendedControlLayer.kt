/*
 * Builds the full-screen control layer of the extended layout inside the safe drawing area. The
 * top row has a left column of controls and status beside a right panel, and a bottom panel sits
 * below it. The left column is always present and is capped at 480 dp. Both panels exist only
 * while controlsVisible is true, and they fade and slide in and out over 280 ms. Session, style
 * and strings are read once here and handed to the bottom panel, which receives showLater as its
 * pushMessage.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * Callbacks are forwarded to the child that owns each control. The nullable ones (showStats,
 * showConsole, showRating) are passed on as they are, so the receiving child decides what null
 * means.
 */
@Composable
internal fun ExtendedControlLayer(
    container: AppContainerApi,
    state: SessionState,
    announcement: Announcement?,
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
    // True on a sensor lens; shows the sensor standing under the top-left controls.
    isSensor: Boolean,
    showConsole: (() -> Unit)?,
    showRating: (() -> Unit)?,
    stacksPill: Boolean,
) {
    val session = container.session
    val style = LocalStyle.current
    val strings = LocalStrings.current
    // The window insets padding is applied before the fixed 24 and 20 dp padding, so that margin
    // is added inside the safe drawing area rather than under system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        // Top row: left column of controls and status, right control group.
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the left column all the width left after the spacer and the right
            // panel.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The inner column keeps the controls, banner and auto-record notice at most 480
                // dp wide, however wide the left column grows.
                Column(
                    modifier = Modifier.widthIn(max = 480.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    TopLeftControls(
                        container, state, controlsVisible, isSensor,
                        reveal, showRating,
                        stacksPill = stacksPill,
                    )
                    if (isSensor) {
                        SensorStanding(container)
                    }
                    // savesInFlight is reduced to its size, so the banner only sees how many saves
                    // are pending. onDismiss is remembered against session, so the method
                    // reference stays the same instance between recompositions.
                    StatusBanner(
                        telemetry = container.telemetry,
                        failure = state.failure,
                        recording = state.recording,
                        announcement = announcement,
                        mode = state.mode,
                        failureDetail = state.failureDetail,
                        savesInFlight = state.savesInFlight.size,
                        onDismiss = remember(session) { session::acknowledgeClipResult },
                        onShowDetail = showFailureDetail,
                    )
                    // Shown while auto-record is armed.
                    AnimatedVisibility(
                        visible = state.autoRecordArmed,
                        enter = fadeIn(tween(200)),
                        exit = fadeOut(tween(200)),
                    ) { autoRecordContent(state) }
                }
            }
            // The spacer sits outside AnimatedVisibility, so the 16 dp gap remains while the right
            // panel is hidden.
            Spacer(Modifier.width(16.dp))
            // Right group: slides in from the side while the controls are visible.
            AnimatedVisibility(
                visible = controlsVisible,
                enter = fadeIn(tween(280)) + slideInHorizontally(tween(280)) { horizontalOffsetIn(it) },
                exit = fadeOut(tween(280)) + slideOutHorizontally(tween(280)) { horizontalOffsetOut(it) },
            ) {
                // The right panel receives the grid and guide-editing flags along with
                // toggleGuides, showAutoRecord and showSettings. isSensor and showConsole are
                // passed by name.
                horizontalPanelContent(
                    container, state, gridOn, isEditingGuides,
                    reveal, toggleGuides, showAutoRecord,
                    showSettings,
                    isSensor = isSensor,
                    showConsole = showConsole,
                )
            }
        }
        // This 12 dp gap also stays while the bottom panel is hidden. The top row's weight(1f)
        // takes whatever height the bottom panel and gap leave.
        Spacer(Modifier.size(12.dp))
        // Bottom group: slides in vertically while the controls are visible.
        AnimatedVisibility(
            visible = controlsVisible,
            enter = fadeIn(tween(280)) + slideInVertically(tween(280)) { verticalOffsetIn(it) },
            exit = fadeOut(tween(280)) + slideOutVertically(tween(280)) { verticalOffsetOut(it) },
        ) {
            // verticalPanelContent is an extension on AnimatedVisibilityScope, so it can only be
            // called inside this AnimatedVisibility content. showLater becomes its pushMessage.
            verticalPanelContent(
                isSensor, state, reveal, showGallery, showStats, session, strings, style, container,
                recordingStartedAt, showLater,
            )
        }
    }
}
