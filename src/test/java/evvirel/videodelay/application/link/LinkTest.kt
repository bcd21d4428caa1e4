/*
 * Runs a real TcpConsoleLink and SensorLink against each other over loopback TCP, sharing an
 * in-memory discovery registry. The console side announces itself into the registry, and the
 * sensor lists consoles from it. The sensor then joins with a code or a scanned payload and
 * streams its picture flow as frames. Both sides work on their own threads, so every check polls
 * through eventually until the expected state appears. The last test puts a forwarding relay
 * between the two sides to cut the connection and restore it.
 */
package evvirel.videodelay.application.link

import evvirel.videodelay.application.ConsoleDiscovery
import evvirel.videodelay.application.ConsoleSession
import evvirel.videodelay.application.LinkProtocol
import evvirel.videodelay.application.SensorLink
import evvirel.videodelay.application.TcpConsoleLink
import evvirel.videodelay.domain.Attachment
import evvirel.videodelay.domain.ConsoleAnnouncement
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.DiscoveredConsole
import evvirel.videodelay.domain.EmplacementID.one
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.LinkTransport
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.Peer
import evvirel.videodelay.domain.RefusalCode
import evvirel.videodelay.domain.SensorPhase
import evvirel.videodelay.domain.ThermalLevel
import kotlinx.coroutines.flow.MutableStateFlow
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** Both sides of the link in one test, on the loopback address. */
@OptIn(ExperimentalUuidApi::class)
class LinkTest {
    /**
     * Registry kept in a map keyed by console device ID. A repeated announce replaces the earlier
     * record, which is how a change in free slots becomes visible.
     */
    private class Registry : ConsoleDiscovery {
        val records = ConcurrentHashMap<Uuid, DiscoveredConsole>()
        override fun announce(console: DiscoveredConsole) { records[console.deviceID] = console }
        override fun withdraw(deviceID: Uuid) { records.remove(deviceID) }
        override fun consoles() = records.values.toList()
    }

    private val registry = Registry()
    private val link = TcpConsoleLink(registry, "Desk", DeviceKind.mac)
    /**
     * serve hands the session to the link so that incoming joins are admitted by it. The session
     * has no local cameras, so all four places are free for sensors.
     */
    private val console = ConsoleSession(emptyList(), "desk-1", link).also(link::serve)
    /**
     * Fixed 64×48 picture that the sensor sends; the width of the console's picture is checked
     * against it.
     */
    private val picture = MutableStateFlow<BufferedImage?>(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB))
    /**
     * A 50 ms retry interval keeps reconnect attempts quick enough for the relay test.
     */
    private val sensor = SensorLink(registry, picture, "Phone", DeviceKind.iphone, retryMillis = 50L)

    @AfterTest
    fun close() {
        sensor.disconnect()
        sensor.closePicker()
        link.close()
    }

    /**
     * Polls value every 20 ms, up to 1,000 times, returning the first non-null result; it fails
     * after about 20 s.
     */
    private fun <T : Any> eventually(what: String, value: () -> T?): T {
        repeat(1000) {
            value()?.let { return it }
            Thread.sleep(20L)
        }
        fail("no $what within 20 s")
    }

    private val phase get() = sensor.stateFlow.value.phase
    private val placeOne get() = console.state.emplacements[one].link

    /**
     * Opening the picker starts the sensor browsing; the helper then waits until exactly one
     * console is listed.
     */
    private fun found(): DiscoveredConsole {
        sensor.openPicker()
        return eventually("console") { sensor.stateFlow.value.consoles.singleOrNull() }
    }

    @Test
    fun joiningByCodeSendsThePictureToTheConsole() {
        val desk = found()
        // A fresh console announces itself under its display name and service, with all four
        // places free.
        assertEquals(listOf("Desk", "desk-1", "4"), listOf(desk.name, desk.service, desk.freeSlots.toString()))
        sensor.connect(desk, console.state.code)
        val attached = eventually("attachment") { phase as? SensorPhase.attached }
        assertEquals(Attachment("Desk", one, "Phone"), attached.attachment)
        assertEquals(Peer("Phone", DeviceKind.iphone), eventually("live link") { placeOne as? EmplacementLink.live }.peer)
        assertEquals(64, eventually("picture") { console.picture(one).value }.width)
        eventually("sensor health") { sensor.stateFlow.value.health.takeIf { it.bitsPerSecond > 0L } }
        val health = eventually("console health") { console.state.emplacements[one].health.takeIf { it.bitsPerSecond > 0L } }
        assertEquals(LinkTransport.localNetwork, health.transport)
        // Once a sensor holds a place, the console re-announces itself with three places free.
        eventually("announced free slots") { registry.consoles().single().takeIf { it.freeSlots == 3L } }
    }

    @Test
    fun joiningByTheQrPayloadTextWaitsUntilItsConsoleIsFound() {
        // Round-trips the payload through its text form, as a QR code would carry it.
        val payload = PairingPayload(console.pairingPayload!!.text)!!
        // Before the picker has found the console, a scan cannot be matched, so it is rejected.
        assertFalse(sensor.scanned(payload))
        val desk = found()
        assertEquals(desk.deviceID, sensor.consoleID(payload.service))
        assertTrue(sensor.scanned(payload))
        eventually("attachment") { phase as? SensorPhase.attached }
        eventually("live link") { placeOne as? EmplacementLink.live }
    }

    @Test
    fun theSensorShowsWhyTheConsoleTurnsItAway() {
        val desk = found()
        // Each refusal reaches the sensor as a refused phase carrying the console's code. The
        // cases are a wrong code, a device reporting critical heat, and a console no longer
        // discoverable.
        sensor.connect(desk, PairingCode(if (console.state.code.text == "0000") "1111" else "0000")!!)
        eventually("wrong code") { phase.takeIf { it == SensorPhase.refused(RefusalCode.auth) } }
        val hot = SensorLink(registry, picture, "Hot", DeviceKind.android, thermal = { ThermalLevel.critical })
        hot.connect(desk, console.state.code)
        eventually("too hot") { hot.stateFlow.value.phase.takeIf { it == SensorPhase.refused(RefusalCode.thermal) } }
        console.setDiscoverable(false)
        sensor.connect(desk, console.state.code)
        eventually("busy") { phase.takeIf { it == SensorPhase.refused(RefusalCode.busy) } }
        // None of the refused attempts took a place.
        assertEquals(0L, console.state.connectedCount)
        // Closing the picker while refused turns the sensor off.
        sensor.closePicker()
        assertEquals(SensorPhase.off, phase)
    }

    @Test
    fun eitherSideEndsTheLinkAndBothGoBackToIdle() {
        val desk = found()
        sensor.connect(desk, console.state.code)
        eventually("live link") { placeOne as? EmplacementLink.live }
        // A disconnect on the sensor side returns it straight to looking. The console releases the
        // place once it notices the end.
        sensor.disconnect()
        assertEquals(SensorPhase.looking, phase)
        eventually("released place") { placeOne.takeIf { it == EmplacementLink.empty } }
        sensor.connect(desk, console.state.code)
        eventually("live link again") { placeOne as? EmplacementLink.live }
        // A disconnect on the console side empties the place at once. The sensor returns to
        // looking, and its measured bit rate resets to zero.
        console.disconnect(one)
        assertEquals(EmplacementLink.empty, placeOne)
        eventually("sensor idle") { phase.takeIf { it == SensorPhase.looking } }
        assertEquals(0L, sensor.stateFlow.value.health.bitsPerSecond)
    }

    @Test
    fun aCorruptFrameIsUnreadableAndTheLinkHolds() {
        val desk = found()
        // Plays the sensor by hand over a raw socket: it sends a JOIN with the right code and
        // expects ATTACHED back.
        Socket(desk.host, desk.port).use { socket ->
            val output = DataOutputStream(socket.getOutputStream())
            val join = LinkProtocol.line(LinkProtocol.JOIN, "code" to console.state.code.text, "format" to LinkProtocol.FORMAT, "name" to "Raw")
            LinkProtocol.writeLine(output, join)
            assertEquals(LinkProtocol.ATTACHED, LinkProtocol.parse(LinkProtocol.readLine(DataInputStream(socket.getInputStream())))?.verb)
            // Bytes the console cannot decode raise an unsupported-format announcement but keep
            // the connection open. A real JPEG sent afterwards still turns the place live.
            LinkProtocol.write(output, LinkProtocol.FRAME, byteArrayOf(-1, -40, -1, 0, 0, 0))
            eventually("unreadable") { console.announcementFlow.value as? ConsoleAnnouncement.sensorFormatUnsupported }
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }
            LinkProtocol.write(output, LinkProtocol.FRAME, jpeg.toByteArray())
            eventually("live link") { placeOne as? EmplacementLink.live }
        }
    }

    @Test
    fun aDroppedLinkWaitsThenComesBackToItsPlace() {
        val desk = found()
        // A relay between the two, which drops its links and turns sensors away while closed.
        val relay = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val relayed = CopyOnWriteArrayList<Socket>()
        val open = AtomicBoolean(true)
        thread(isDaemon = true) {
            while (true) {
                // relay.close in the finally block makes accept throw, and that ends this loop.
                val near = runCatching { relay.accept() }.getOrNull() ?: break
                // While the relay is closed, accepted sockets are shut at once, so the sensor's
                // retries fail.
                if (!open.get()) { near.close(); continue }
                val far = Socket(desk.host, desk.port)
                // Both ends are kept so that the test can cut every relayed connection later.
                relayed += listOf(near, far)
                // Each direction copies in its own thread. When one side's input ends, the other
                // socket is closed, so the peer on that side sees the drop.
                thread(isDaemon = true) { runCatching { near.getInputStream().transferTo(far.getOutputStream()) }; far.close() }
                thread(isDaemon = true) { runCatching { far.getInputStream().transferTo(near.getOutputStream()) }; near.close() }
            }
        }
        try {
            // Points the sensor at the relay's port instead of the console's.
            sensor.connect(desk.copy(port = relay.localPort), console.state.code)
            eventually("live link") { placeOne as? EmplacementLink.live }
            open.set(false)
            // Cutting every relayed socket makes the console mark place one as lost rather than
            // empty.
            relayed.forEach(Socket::close)
            eventually("lost link") { placeOne as? EmplacementLink.lost }
            // With the relay turning it away, the sensor waits and keeps retrying; at least two
            // attempts show that the retry loop is running.
            eventually("attempts") { sensor.stateFlow.value.takeIf { it.phase == SensorPhase.waiting && it.attempts >= 2L } }
            open.set(true)
            // Once the relay reopens, the sensor reattaches to the same place, one. The connected
            // count stays at 1 and the attempt counter resets to 0.
            eventually("attachment again") { (phase as? SensorPhase.attached)?.takeIf { it.attachment.emplacement == one } }
            eventually("live link again") { placeOne as? EmplacementLink.live }
            assertEquals(1L, console.state.connectedCount)
            assertEquals(0L, sensor.stateFlow.value.attempts)
        } finally {
            relay.close()
        }
    }
}
