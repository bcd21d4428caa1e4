package evvirel.videodelay.application

import evvirel.videodelay.domain.ConsoleAnnouncement
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.LocalCameraId
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.TickSpan
import kotlinx.coroutines.flow.StateFlow
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The console: emplacements, layout, pairing and delay. Every command is confirmed only through a
 * new state.
 */
@OptIn(ExperimentalUuidApi::class)
interface ConsoleFacade {
    /**
     * Every command's effect shows only here, as a new state. No call returns a result.
     */
    val stateFlow: StateFlow<ConsoleState>

    val state: ConsoleState
        get() = stateFlow.value

    /** The console screen left the composition. */
    fun disappeared()

    /** What the console announces now; null when nothing. The facade clears it. */
    val announcementFlow: StateFlow<ConsoleAnnouncement?>

    /** Starts the session once a sensor is connected. */
    fun start()

    /** Ends the session started by [start]. */
    fun endSession()

    /**
     * Chooses [layout] and drops any pending layout proposal.
     */
    fun choose(layout: ConsoleLayout)

    /** Focuses [emplacement]; null returns to the overview. */
    fun focus(emplacement: EmplacementID?)

    /** Makes [emplacement] the leading one of the one-and-two layout. */
    fun feature(emplacement: EmplacementID)

    /**
     * Switches to the proposed layout. Without a proposal nothing changes.
     */
    fun acceptProposal()

    /**
     * Drops the proposal and keeps the current layout.
     */
    fun dismissProposal()

    /**
     * Frees [emplacement]. A local camera filling it is hidden; a joined device's link is ended.
     */
    fun disconnect(emplacement: EmplacementID)

    /** Shows or hides a local camera on the wall. */
    fun setCamera(camera: LocalCameraId, shown: Boolean)

    /**
     * Starts or stops taking joining devices. A call that matches the current state does nothing.
     */
    fun setDiscoverable(on: Boolean)

    /** What the pairing QR carries; null when not discoverable. Changes only with a new state. */
    val pairingPayload: PairingPayload?

    fun regenerateCode()

    /** The global delay. */
    fun setDelay(delay: TickSpan)

    /**
     * Removes every guide of [emplacement]; its grid stays.
     */
    fun clearGuides(emplacement: EmplacementID)

    fun toggleGrid(emplacement: EmplacementID)

    fun setGridDensity(density: GridSpec.Density, emplacement: EmplacementID)

    fun setGridOpacity(opacity: Double, emplacement: EmplacementID)

    /**
     * Ignored once the emplacement's guides are full.
     */
    fun addGuide(guide: Guide, emplacement: EmplacementID)

    /** Moves a guide to the absolute endpoints [a] and [b]. */
    fun moveGuide(guide: Uuid, a: NormalizedPoint, b: NormalizedPoint, emplacement: EmplacementID)

    /**
     * Does nothing when [emplacement] has no guide with that id.
     */
    fun setGuideColor(guide: Uuid, colorIndex: Long, emplacement: EmplacementID)

    fun removeGuide(guide: Uuid, emplacement: EmplacementID)
}
