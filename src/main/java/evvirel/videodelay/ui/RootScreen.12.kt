package evvirel.videodelay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.SensorState
import evvirel.videodelay.domain.SessionState
import kotlin.uuid.Uuid

/**
 * These helpers only read or write `.value`. A read during composition still subscribes the caller
 * to later changes.
 */
private fun showsFailureDetail(state: MutableState<Boolean>): Boolean = state.value

private fun setShowsFailureDetail(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun later(state: MutableState<String?>): String? = state.value

private fun setLater(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun showsGallery(state: MutableState<Boolean>): Boolean = state.value

private fun setShowsGallery(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun showsSettings(state: MutableState<Boolean>): Boolean = state.value

private fun setShowsSettings(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun asksQuestionnaire(state: State<Boolean>): Boolean = state.value

private fun showsAutoRecord(state: MutableState<Boolean>): Boolean = state.value

private fun setShowsAutoRecord(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun showsStats(state: MutableState<Boolean>): Boolean = state.value

private fun setShowsStats(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun asksForRating(state: MutableState<Boolean>): Boolean = state.value

private fun setAsksForRating(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stats(state: State<ArcheryStats>): ArcheryStats = state.value

private fun showsConnect(state: MutableState<Boolean>): Boolean = state.value

private fun setShowsConnect(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun showsConsoleIntro(state: MutableState<Boolean>): Boolean = state.value

private fun setShowsConsoleIntro(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun joinsAfterIntro(state: MutableState<Boolean>): Boolean = state.value

private fun setJoinsAfterIntro(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun pairingLink(state: State<PairingPayload>): PairingPayload = state.value

// Shows the console intro once; after it has been seen, goes straight to connecting.
internal fun openConsole(
    container: AppContainerApi,
    showsConnect: MutableState<Boolean>,
    showsConsoleIntro: MutableState<Boolean>,
) {
    // Only one of the two flags is set per call. Neither is cleared here, so closing them is left
    // to the caller.
    if (container.settings.hasSeenConsoleIntro) {
        setShowsConnect(showsConnect, true)
    } else {
        setShowsConsoleIntro(showsConsoleIntro, true)
    }
}

private fun recordingStartedAt(state: MutableState<Long?>): Long? = state.value

private fun setRecordingStartedAt(state: MutableState<Long?>, l: Long?) {
    state.value = l
}

internal fun reveal(showControls: MutableState<Boolean>, reveals: MutableIntState) {
    setShowControls(showControls, true)
    // The count rises on every call, even when the controls are already shown, so anything
    // watching it sees each reveal and not just the first one.
    setReveals(reveals, revealCount(reveals) + 1)
}

private fun skeletonOn(state: State<Boolean>): Boolean = state.value

private fun guidesNow(state: State<GuideSet>): GuideSet = state.value

private fun reviewFromGallery(state: MutableState<Boolean>): Boolean = state.value

private fun setReviewFromGallery(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun currentSession(state: State<SessionState>): SessionState = state.value

private fun controlTilesSkeletonOn(state: State<Boolean>): Boolean = state.value

private fun sensorState(state: State<SensorState>): SensorState = state.value

private fun gridOverlay(state: State<GridSpec>): GridSpec = state.value

private fun overlayGuides(state: State<GuideSet>): GuideSet = state.value

private fun editorGuides(state: State<GuideSet>): GuideSet = state.value

private fun paletteGuides(state: State<GuideSet>): GuideSet = state.value

@Composable private fun rootScreenBody(container: AppContainerApi) = RootScreenContent(container)

/**
 * Telemetry runs only while this effect is in the composition. Each start is paired with a stop
 * when it leaves.
 */
private fun telemetryEffect(container: AppContainerApi, scope: DisposableEffectScope): DisposableEffectResult {
    container.telemetry.start()
    return scope.onDispose { container.telemetry.stop() }
}

/**
 * Releasing on dispose ends the container's use here, so nothing should touch it after this screen
 * is gone.
 */
private fun cleanupEffect(container: AppContainerApi, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose { container.release() }

private fun onZoomChanged(session: CaptureFacade, showControls: MutableState<Boolean>, reveals: MutableIntState, zoom: Double) {
    // The zoom is applied before the controls are revealed, so they show the new value.
    session.setZoom(zoom)
    reveal(showControls, reveals)
}

private fun videoRectChanged(videoRect: MutableState<Rect>, it: Rect) = setVideoRect(videoRect, it)

private fun guideSelected(selectedGuide: MutableState<Uuid?>, it: Uuid?) = setSelectedGuide(selectedGuide, it)

private fun toggleGuideEditing(container: AppContainerApi, isEditingGuides: MutableState<Boolean>, selectedGuide: MutableState<Uuid?>) {
    // The flag is flipped first, so the check below reads the new mode.
    setIsEditingGuides(isEditingGuides, !isEditing(isEditingGuides))
    // Entering editing records guide usage. Leaving it clears the selection, so no guide stays
    // selected outside editing mode.
    if (isEditing(isEditingGuides)) container.usage.usedGuides() else setSelectedGuide(selectedGuide, null)
}

private fun laterChanged(later: MutableState<String?>, it: String) = setLater(later, it)
