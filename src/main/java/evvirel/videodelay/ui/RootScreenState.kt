/*
 * Helpers the root screen uses to show its controls and to switch guide editing on and off. The
 * session's activity is also exposed as a property that reads from state and writes through
 * setActivity.
 */
package evvirel.videodelay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.SensorState
import evvirel.videodelay.domain.SessionState
import kotlin.uuid.Uuid

/** The session's activity, as the start buttons set it. */
internal var CaptureFacade.activity: Activity
    get() = state.activity
    set(value) = setActivity(value)

/**
 * The counter goes up on every call even when showControls is already true, for example from 3 to
 * 4. An observer of reveals therefore sees each reveal, not only the first.
 */
internal fun reveal(showControls: MutableState<Boolean>, reveals: MutableIntState) {
    showControls.value = true
    reveals.intValue++
}

/**
 * The new mode is the opposite of the value passed in, and it is set before anything else happens.
 * Turning editing on reports guide use to container.usage. Turning it off clears the guide
 * selection instead.
 */
internal fun toggleGuideEditing(container: AppContainerApi, isEditingGuides: Boolean, setEditing: (Boolean) -> Unit, selectGuide: (Uuid?) -> Unit) {
    val editing = !isEditingGuides
    setEditing(editing)
    if (editing) container.usage.usedGuides() else selectGuide(null)
}
