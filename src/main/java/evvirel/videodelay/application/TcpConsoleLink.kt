package evvirel.videodelay.application

import evvirel.videodelay.domain.ConsoleAnnouncement
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.DiscoveredConsole
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.LinkHealth
import evvirel.videodelay.domain.LinkTransport
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.Peer
import evvirel.videodelay.domain.RefusalCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The console's side of the link, over TCP on the loopback address at a port the system picks. It
 * takes joining sensors into [ConsoleSession.admit] (see [LinkProtocol]), hands their frames to the
 * console, reports each link's health every second, and holds the place of a sensor whose link
 * dropped for [heldMillis], so that it comes back there. While the console is discoverable it is
 * announced through [discovery] as [name]. It serves once [serve] is given the console.
 */
@OptIn(ExperimentalUuidApi::class)
class TcpConsoleLink(
    private val discovery: ConsoleDiscovery,
    /** The console's name and kind, as sensors list them. */
    private val name: String,
    private val kind: DeviceKind,
    private val heldMillis: Long = 30_000L,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : ConsoleLink {
    private val deviceID = Uuid.random()
    /**
     * Port 0 lets the system pick a free port. Only the loopback address is bound, with a backlog
     * of 50.
     */
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    /**
     * Taken once: announce and listen give sensors this same address.
     */
    private val address = InetSocketAddress(server.inetAddress, server.localPort)

    @Volatile private var console: ConsoleSession? = null
    @Volatile private var listening = false

    /** The link of each emplacement a sensor holds, live or lost. */
    private val links = ConcurrentHashMap<EmplacementID, Link>()

    /** Starts taking sensors for [console]. */
    fun serve(console: ConsoleSession) {
        this.console = console
        // A failed accept while open is retried. Closing the server ends the loop. Each sensor is
        // served in its own coroutine, so one slow sensor holds up no other.
        scope.launch { while (!server.isClosed) runCatching { server.accept() }.onSuccess { scope.launch { take(it, console) } } }
        // Announced again whenever the free places change, so sensors list the current count.
        scope.launch { console.stateFlow.map { it.freeCount }.distinctUntilChanged().collect { announce() } }
        scope.launch {
            while (!server.isClosed) {
                delay(LinkProtocol.ALIVE_MILLIS)
                // Lost links are checked too; that is where their held place ends.
                links.forEach { (emplacement, link) -> check(emplacement, link, console) }
            }
        }
    }

    /**
     * The server keeps taking sensors while the console is hidden: the console refuses new ones as
     * busy, and those whose link dropped still come back to their place.
     */
    override fun listen(on: Boolean): InetSocketAddress? {
        listening = on
        announce()
        // The address is given only while listening.
        return address.takeIf { on }
    }

    override fun drop(emplacement: EmplacementID) {
        // Removed first, so take and check no longer count the link as this emplacement's. Its END
        // and close run on the scope, not on the caller.
        val link = links.remove(emplacement) ?: return
        scope.launch { link.leave() }
    }

    /** Stops: the console is no longer announced and every link ends without a word, as if lost. */
    fun close() {
        listening = false
        announce()
        // Closing the server ends the accept and check loops.
        server.close()
        // Each reader then fails with an IOException and marks its link lost; the places are not
        // released.
        links.values.forEach { it.socket.close() }
    }

    @Synchronized
    private fun announce() {
        val console = console
        // Withdrawn while hidden or before serve gives a console.
        if (!listening || console == null) return discovery.withdraw(deviceID)
        discovery.announce(
            DiscoveredConsole(deviceID, name, kind, console.state.freeCount, console.service, address.hostString, address.port),
        )
    }

    /** Answers a joining sensor and, once attached, takes its frames until it leaves or its link drops. */
    private fun take(socket: Socket, console: ConsoleSession): Unit = socket.use {
        // A sensor that sends nothing for this long makes a read throw, and its link turns lost.
        socket.soTimeout = LinkProtocol.TIMEOUT_MILLIS
        val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
        val link = try {
            // A refused sensor has had its answer; leaving closes the socket.
            attach(LinkProtocol.parse(LinkProtocol.readLine(input)), socket, output, console) ?: return
        } catch (_: IOException) {
            return
        }
        try {
            while (true) {
                val (type, bytes) = LinkProtocol.read(input)
                // The sensor ends the link itself; it is released below only if the link is still
                // this emplacement's.
                if (type == LinkProtocol.END) break
                // Other message types are skipped.
                if (type != LinkProtocol.FRAME) continue
                // Counted for the next health report, which resets it.
                link.received.addAndGet(bytes.size.toLong())
                link.lastFrame = System.nanoTime()
                // Kept as it came, decoded once shown; a frame that does not decode is unreadable.
                console.frame(link.emplacement) {
                    val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
                    // Announced once per link, not once per frame.
                    if (image == null && !link.unreadable) {
                        link.unreadable = true
                        console.announce(ConsoleAnnouncement.sensorFormatUnsupported(link.emplacement))
                    }
                    image
                }
            }
            if (links.remove(link.emplacement, link)) console.release(link.emplacement)
        } catch (_: IOException) {
            // Dropped by the console, or replaced, the link is no longer this emplacement's.
            if (links[link.emplacement] === link) {
                link.lostAt = System.nanoTime()
                console.linkChanged(link.emplacement, EmplacementLink.lost(link.peer), LinkHealth())
            }
        }
    }

    /**
     * Takes the sensor that sent [join] back to its held place or into the one the console admits
     * it to, and tells it where; or tells it why not and returns null.
     */
    private fun attach(join: LinkProtocol.Line?, socket: Socket, output: DataOutputStream, console: ConsoleSession): Link? {
        // A join line that does not parse is refused as a version mismatch.
        if (join == null) return refuse(output, RefusalCode.version)
        LinkProtocol.refusal(join)?.let { return refuse(output, it) }
        val peer = Peer(join["name"].orEmpty(), DeviceKind.entries.firstOrNull { it.name == join["kind"] } ?: DeviceKind.other)
        // Only a lost link's place can be taken back, and only by its token.
        val held = links.values.firstOrNull { it.lostAt != null && it.token == join["token"] }
        // remove(key, value) lets just one joining sensor take a held place; any other goes to
        // admission.
        val emplacement = if (held != null && links.remove(held.emplacement, held)) {
            console.linkChanged(held.emplacement, EmplacementLink.handshaking(peer))
            held.emplacement
        } else {
            when (val admission = console.admit(peer, PairingCode(join["code"]!!)!!)) {
                is Admission.admitted -> admission.emplacement
                is Admission.refused -> return refuse(output, admission.code)
            }
        }
        // A sensor coming back keeps its token; a new one gets a random one.
        val link = Link(socket, output, peer, emplacement, held?.token ?: Uuid.random().toString())
        // Registered once told, so that no keep-alive goes ahead of the line.
        LinkProtocol.writeLine(
            output,
            LinkProtocol.line(
                LinkProtocol.ATTACHED,
                "emplacement" to emplacement.rawValue.toString(),
                "console" to name,
                "place" to console.state.emplacements[emplacement].name,
                "token" to link.token,
            ),
        )
        links[emplacement] = link
        return link
    }

    private fun refuse(output: DataOutputStream, code: RefusalCode): Link? {
        LinkProtocol.writeLine(output, LinkProtocol.line(LinkProtocol.REFUSED, "code" to code.name))
        return null
    }

    /**
     * Each second: keeps a live link alive and reports its health, silent when no frame came for a
     * while; frees the place of a lost one once it was held long enough.
     */
    private fun check(emplacement: EmplacementID, link: Link, console: ConsoleSession) {
        val now = System.nanoTime()
        val lostAt = link.lostAt
        if (lostAt != null) {
            // 30,000 ms is 30,000,000,000 ns. Removing by value keeps a sensor that came back
            // meanwhile from being released.
            if (now - lostAt >= heldMillis * 1_000_000L && links.remove(emplacement, link)) console.release(emplacement)
            return
        }
        // Keep-alives go to live links only.
        link.send(LinkProtocol.ALIVE)
        val seconds = (now - link.checkedAt) / 1e9
        link.checkedAt = now
        // 250,000 bytes over 1.0 s give 2,000,000 bits a second. getAndSet starts the next count
        // at zero.
        val bitsPerSecond = (link.received.getAndSet(0L) * 8 / seconds).toLong()
        val shown = console.state.emplacements[emplacement].link
        // Only a live link turns silent; any other shown state is kept as it is.
        val silent = shown is EmplacementLink.live && now - link.lastFrame > SILENT_NANOS
        console.linkChanged(
            emplacement,
            if (silent) EmplacementLink.silent(link.peer) else shown,
            LinkHealth(bitsPerSecond, LinkTransport.localNetwork),
        )
    }

    /** A sensor's link to the emplacement it feeds. */
    private class Link(
        val socket: Socket,
        private val output: DataOutputStream,
        val peer: Peer,
        val emplacement: EmplacementID,
        val token: String,
    ) {
        val received = AtomicLong()
        /**
         * Both start when the link is made, so a new link is not silent at once and its first rate
         * counts from its attachment.
         */
        @Volatile var lastFrame = System.nanoTime()
        @Volatile var checkedAt = System.nanoTime()
        @Volatile var unreadable = false

        /** When the link dropped; null while it holds. */
        @Volatile var lostAt: Long? = null

        fun send(type: Byte) {
            try {
                // The lock keeps a keep-alive and an END from mixing their bytes on the stream.
                synchronized(output) { LinkProtocol.write(output, type) }
            } catch (_: IOException) {
                // The reading side sees the link drop.
            }
        }

        /** Tells the sensor the console ended the link, and closes it. */
        fun leave() {
            send(LinkProtocol.END)
            socket.close()
        }
    }

    private companion object {
        /** Without a frame for this long a live link turns silent. */
        const val SILENT_NANOS = 2_000_000_000L
    }
}
