package evvirel.videodelay.application

import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.RefusalCode
import java.net.InetSocketAddress

/**
 * The link's console side, as the console drives it: it takes joining devices while the console
 * is discoverable, and ends a device's link when the console disconnects it. The link in turn
 * calls the console's `admit`, `frame`, `linkChanged` and `release`.
 */
interface ConsoleLink {
    /** Starts ([on]) or stops taking joining devices; while on, where they reach the console. */
    fun listen(on: Boolean): InetSocketAddress?

    /** Ends the link of the device at [emplacement]. */
    fun drop(emplacement: EmplacementID)
}

/** What the console answers a joining device: the emplacement it feeds, or why it is turned away. */
sealed interface Admission {
    /**
     * The device feeds [emplacement], which stays handshaking until its first frame shows.
     */
    data class admitted(val emplacement: EmplacementID) : Admission

    /**
     * Turned away with [code]: busy while the console is hidden, auth for a wrong code, full when
     * no emplacement is free.
     */
    data class refused(val code: RefusalCode) : Admission
}
