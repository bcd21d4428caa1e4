package evvirel.videodelay.application

import evvirel.videodelay.domain.DiscoveredConsole
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** The network's service discovery, as the link uses it: consoles announce themselves, sensors list them. */
@OptIn(ExperimentalUuidApi::class)
interface ConsoleDiscovery {
    /** Announces [console], replacing its earlier record, until it is withdrawn. */
    fun announce(console: DiscoveredConsole)

    /**
     * Ends the announcement [announce] made for the console [deviceID]; [consoles] no longer lists
     * it.
     */
    fun withdraw(deviceID: Uuid)

    /** The consoles announced now. */
    fun consoles(): List<DiscoveredConsole>
}
