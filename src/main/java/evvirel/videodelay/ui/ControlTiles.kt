/*
 * Emits the capture screen's control tiles. Each tile changes overlay or session state and then
 * calls reveal. The grid, lines, skeleton and auto-record tiles appear only outside sensor mode.
 * The camera tile depends on the container's switching ability, the console tile on a non-null
 * callback, and the settings tile is always present.
 */
package evvirel.videodelay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.CameraFacing
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.ui.localization.LocalStrings

@Composable
internal fun ControlTiles(
    container: AppContainerApi, state: SessionState, gridOn: Boolean,
    isEditingGuides: Boolean, reveal: () -> Unit,
    toggleGuides: () -> Unit, showAutoRecord: () -> Unit, showSettings: () -> Unit,
    isSensor: Boolean, showConsole: (() -> Unit)?,
) {
    val session = container.session
    val style = LocalStyle.current
    val strings = LocalStrings.current
    if (!isSensor) {
        ControlTile(strings["ACTION.grid"], AppIcons.grid, isOn = gridOn, style = style) {
            container.overlays.toggleGrid()
            // The grid flag is read after the toggle, so usage is recorded only when the tap
            // turned the grid on.
            if (container.overlays.grid.isOn) container.usage.usedGrid()
            reveal()
        }
        ControlTile(strings["ACTION.lines"], AppIcons.lines, isOn = isEditingGuides, style = style) {
            toggleGuides(); reveal()
        }
        // The skeleton flag is collected as state, so the tile redraws when it changes from
        // anywhere.
        val skeletonOn by container.overlays.isSkeletonOnFlow.collectAsState()
        // While auto record is armed the skeleton tile shows as on and cannot be toggled.
        ControlTile(strings["ACTION.skeleton"], AppIcons.skeleton, isOn = skeletonOn || state.autoRecordArmed, isEnabled = !state.autoRecordArmed, style = style) {
            container.overlays.toggleSkeleton()
            // As with the grid, usage is recorded only when the toggle left the skeleton on.
            if (container.overlays.isSkeletonOn) container.usage.usedSkeleton()
            reveal()
        }
        // Whether the auto-record tile appears depends on the display rules, given
        // archer(container) and the current activity.
        if (RootScreenRules.showsAutoRecordTile(archer(container), state.activity)) {
            ControlTile(strings["ACTION.autoRecord"], AppIcons.autoRecord, isOn = state.autoRecordArmed, isEnabled = state.canArmAutoRecord, style = style) {
                // A tap while armed disarms directly. Otherwise it opens the auto-record setup
                // instead of arming.
                if (state.autoRecordArmed) session.armAutoRecord(false) else showAutoRecord()
                reveal()
            }
        }
    }
    if (container.canSwitchCamera) {
        // This tile shows as on while the front camera is in use.
        ControlTile(strings["ACTION.camera"], AppIcons.camera, isOn = state.camera == CameraFacing.front, style = style) {
            session.switchCamera(); reveal()
        }
    }
    showConsole?.let {
        // The icon and on-state follow sensor mode, while the tap runs the given callback.
        ControlTile(strings["SENSOR.title"], if (isSensor) AppIcons.console else AppIcons.noConsole, isOn = isSensor, style = style) {
            it(); reveal()
        }
    }
    ControlTile(strings["ACTION.settings"], AppIcons.settings, isOn = false, style = style) {
        showSettings(); reveal()
    }
}

/** Shows the sensor link banner; shows nothing when the container has no sensor. */
@Composable
internal fun SensorStanding(container: AppContainerApi) {
    val sensor = container.sensor ?: return
    // The sensor's state is collected, so the banner updates its phase, health and attempts.
    // Disconnect is bound to this sensor.
    val state by sensor.stateFlow.collectAsState()
    SensorBanner(
        phase = state.phase,
        health = state.health,
        attempts = state.attempts,
        sensor::disconnect,
    )
}
