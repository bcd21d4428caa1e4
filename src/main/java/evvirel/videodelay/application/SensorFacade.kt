package evvirel.videodelay.application

import evvirel.videodelay.domain.DiscoveredConsole
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.SensorState
import kotlinx.coroutines.flow.StateFlow
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** This device as a camera feeding a console: discovery, joining and the link. */
@OptIn(ExperimentalUuidApi::class)
interface SensorFacade {
    /**
     * The phase, the consoles found, and the link's health and attempts.
     */
    val stateFlow: StateFlow<SensorState>

    /** Starts looking for consoles while the connect sheet shows. */
    fun openPicker()

    /**
     * Stops looking for consoles.
     */
    fun closePicker()

    /** The id of the discovered console announced as [service], or null. */
    fun consoleID(service: String): Uuid?

    /** Joins [console] with [code]; the outcome shows in the phase. */
    fun connect(console: DiscoveredConsole, code: PairingCode)

    /** Joins the console of a scanned [payload]; false while that console is not discovered yet. */
    fun scanned(payload: PairingPayload): Boolean

    /**
     * Ends the current join, if there is one.
     */
    fun disconnect()
}
