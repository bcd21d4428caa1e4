package evvirel.videodelay.application

import evvirel.videodelay.domain.Attachment
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.DiscoveredConsole
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.LinkHealth
import evvirel.videodelay.domain.LinkTransport
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.RefusalCode
import evvirel.videodelay.domain.SensorPhase
import evvirel.videodelay.domain.SensorState
import evvirel.videodelay.domain.ThermalLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import javax.imageio.ImageIO
import kotlin.math.roundToInt
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * This device as a sensor of a console, over TCP (see [LinkProtocol]): lists the consoles
 * [discovery] knows while the picker is open, joins one with its pairing code, then sends each new
 * [picture] as a JPEG frame. A link that drops is tried again every [retryMillis], back into the
 * same emplacement, until the user or the console ends it.
 */
@OptIn(ExperimentalUuidApi::class)
class SensorLink(
    private val discovery: ConsoleDiscovery,
    /** The picture this device films. */
    private val picture: StateFlow<BufferedImage?>,
    /** This device's name and kind, as the console shows them. */
    private val name: String,
    private val kind: DeviceKind,
    /** How hot the device runs; a console refuses a device too hot to film. */
    private val thermal: () -> ThermalLevel = { ThermalLevel.nominal },
    private val retryMillis: Long = 1_000L,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : SensorFacade {
    private val mutableState = MutableStateFlow(SensorState())
    override val stateFlow: StateFlow<SensorState> = mutableState.asStateFlow()

    @Volatile private var looking: Job? = null
    private var joined: Job? = null

    /** Counts the joins; the work of an earlier one publishes nothing. */
    @Volatile private var generation = 0

    /** The attached link's socket and its output, which the end is written to. */
    @Volatile private var attached: Pair<Socket, DataOutputStream>? = null

    override fun openPicker() {
        // Reopening cancels the earlier poll first, so two polls never run together.
        looking?.cancel()
        looking = scope.launch {
            while (true) {
                // Each poll replaces the whole list with what discovery knows now.
                val consoles = discovery.consoles()
                mutableState.update { it.copy(consoles = consoles) }
                delay(LOOK_MILLIS)
            }
        }
        // Only an idle sensor starts looking; a joining or attached one keeps its phase.
        mutableState.update { if (it.phase == SensorPhase.off) it.copy(phase = SensorPhase.looking) else it }
    }

    override fun closePicker() {
        looking?.cancel()
        looking = null
        // The list is cleared, but a link in progress keeps its phase.
        mutableState.update { it.copy(phase = if (it.phase.isEngaged) it.phase else SensorPhase.off, consoles = emptyList()) }
    }

    // Looks only among the listed consoles, which are empty once the picker closes.
    override fun consoleID(service: String): Uuid? = stateFlow.value.consoles.firstOrNull { it.service == service }?.deviceID

    override fun connect(console: DiscoveredConsole, code: PairingCode) {
        leave()
        // Read after leave has incremented it, so this value belongs to the new join alone.
        val generation = generation
        mutableState.update { it.copy(phase = SensorPhase.joining, health = LinkHealth(), attempts = 0L) }
        joined = scope.launch { engage(generation, console, code) }
    }

    override fun scanned(payload: PairingPayload): Boolean {
        // A console not yet listed cannot be joined; the caller may try again once discovery finds
        // it.
        val console = stateFlow.value.consoles.firstOrNull { it.service == payload.service } ?: return false
        connect(console, payload.code)
        return true
    }

    override fun disconnect() {
        val ending = leave()
        mutableState.update { idle(it) }
        // The end is sent before this returns, as the app may be exiting; a link that hangs is not waited for long.
        runBlocking { withTimeoutOrNull(LinkProtocol.TIMEOUT_MILLIS.toLong()) { ending?.join() } }
    }

    /** Ends the current join: the console is told when attached, and nothing of it publishes any more. */
    private fun leave(): Job? {
        // Incremented first, so the old join's work stops publishing from now on.
        generation++
        val job = joined ?: return null
        joined = null
        // Captured now, so the ending closes the old link's socket even if a new one attaches
        // meanwhile.
        val attached = attached
        return scope.launch {
            attached?.let { (socket, output) ->
                runCatching { synchronized(output) { LinkProtocol.write(output, LinkProtocol.END) } }
                // Closing unblocks the read in attach, which then throws and lets engage see that
                // its generation is stale.
                socket.close()
            }
            job.cancel()
        }
    }

    /** Joins [console] and stays with it, coming back after each drop, until the join ends. */
    private suspend fun engage(generation: Int, console: DiscoveredConsole, code: PairingCode) {
        // The console's token is sent on each rejoin, which brings the device back into the same
        // emplacement.
        var token: String? = null
        while (true) {
            // null: the link dropped.
            val ending = try {
                // Only an IOException counts as a drop; cancellation still ends the loop.
                attach(generation, console, code, token) { token = it }
            } catch (_: IOException) {
                null
            }
            // A join that ended meanwhile returns without publishing anything.
            if (generation != this.generation) return
            when (ending) {
                null -> publish(generation) {
                    // Attempts count the drops in a row; attaching resets them to 0.
                    it.copy(phase = SensorPhase.waiting, health = LinkHealth(), attempts = it.attempts + 1L)
                }
                Ending.left -> return publish(generation) { idle(it) }
                is Ending.refused -> return publish(generation) { it.copy(phase = SensorPhase.refused(ending.code), health = LinkHealth()) }
            }
            // A cancelled join stops here between tries.
            delay(retryMillis)
        }
    }

    /**
     * One link to [console]: the handshake, then frames out and messages in until the console
     * refuses or ends it, or this join ends; throws when it drops.
     */
    private suspend fun attach(
        generation: Int,
        console: DiscoveredConsole,
        code: PairingCode,
        token: String?,
        onToken: (String) -> Unit,
    ): Ending = Socket().use { socket ->
        socket.connect(InetSocketAddress(console.host, console.port), LinkProtocol.TIMEOUT_MILLIS)
        // A console silent for longer than this makes a read throw a SocketTimeoutException, which
        // counts as a drop.
        socket.soTimeout = LinkProtocol.TIMEOUT_MILLIS
        val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
        val join = LinkProtocol.line(
            LinkProtocol.JOIN,
            "code" to code.text,
            "format" to LinkProtocol.FORMAT,
            "thermal" to thermal().name,
            "kind" to kind.name,
            "name" to name,
            "token" to token,
        )
        LinkProtocol.writeLine(output, join)
        // A reply that does not parse is treated as a drop, so the join is tried again.
        val reply = LinkProtocol.parse(LinkProtocol.readLine(input)) ?: throw IOException("not a console")
        if (reply.verb == LinkProtocol.REFUSED) {
            // A code this device does not know is read as a version refusal.
            return Ending.refused(RefusalCode.entries.firstOrNull { it.name == reply["code"] } ?: RefusalCode.version)
        }
        // The emplacement is matched by the text of its raw value; a reply with none is a drop.
        val emplacement = EmplacementID.allCases.firstOrNull { it.rawValue.toString() == reply["emplacement"] }
            ?: throw IOException("no emplacement")
        reply["token"]?.let(onToken)
        // Falls back to the discovered name and to an empty place.
        val attachment = Attachment(reply["console"] ?: console.name, emplacement, reply["place"].orEmpty())
        publish(generation) {
            it.copy(phase = SensorPhase.attached(attachment), health = LinkHealth(0L, LinkTransport.localNetwork), attempts = 0L)
        }
        // A join that ended meanwhile leaves the current one's link alone.
        if (generation == this.generation) this.attached = socket to output
        try {
            coroutineScope {
                // The sender runs on another thread and shares output, hence every write is
                // synchronized.
                val sending = launch(Dispatchers.IO) { send(generation, socket, output) }
                try {
                    // The console's keep-alives let a join that ended meanwhile notice it.
                    while (generation == this@SensorLink.generation) {
                        // Each message from the console, keep-alives included, rechecks the
                        // generation. A console that ended the link gets no END back.
                        if (LinkProtocol.read(input).first == LinkProtocol.END) return@coroutineScope
                    }
                    // Reached only when this join ended meanwhile, so the console is told.
                    synchronized(output) { LinkProtocol.write(output, LinkProtocol.END) }
                } finally {
                    // Also runs when the read throws, so a dropped link never leaves the sender
                    // running.
                    sending.cancel()
                }
            }
        } finally {
            // Cleared only when it is still this link's socket, so a newer link is not forgotten.
            if (this.attached?.first === socket) this.attached = null
        }
        Ending.left
    }

    /** Sends each new picture, at most [FRAMES_PER_SECOND], a keep-alive when there is none, and the health each second. */
    private suspend fun send(generation: Int, socket: Socket, output: DataOutputStream) {
        var last: BufferedImage? = null
        var sent = 0L
        var wrote = System.nanoTime()
        var measured = wrote
        try {
            while (true) {
                val image = picture.value
                val now = System.nanoTime()
                // Compared by identity: a picture is sent once, however long it stays the current
                // one.
                if (image != null && image !== last) {
                    val bytes = jpeg(image)
                    synchronized(output) { LinkProtocol.write(output, LinkProtocol.FRAME, bytes) }
                    sent += bytes.size
                    wrote = now
                } else if (now - wrote >= LinkProtocol.ALIVE_MILLIS * 1_000_000L) {
                    synchronized(output) { LinkProtocol.write(output, LinkProtocol.ALIVE) }
                    wrote = now
                }
                last = image
                if (now - measured >= 1_000_000_000L) {
                    // 150,000 bytes sent over 1.0 s gives 1,200,000 bits a second.
                    val bitsPerSecond = (sent * 8 * 1e9 / (now - measured)).toLong()
                    publish(generation) { it.copy(health = LinkHealth(bitsPerSecond, LinkTransport.localNetwork)) }
                    sent = 0L
                    measured = now
                }
                // Integer division gives 66 ms. With encoding time added, this stays at or under
                // 15 frames a second.
                delay(1_000L / FRAMES_PER_SECOND)
            }
        } catch (_: IOException) {
            // Closing the socket ends the reading side too, which tells the link dropped.
            socket.close()
        }
    }

    // Changes from a join other than the current one are dropped.
    private fun publish(generation: Int, change: (SensorState) -> SensorState) =
        mutableState.update { if (generation == this.generation) change(it) else it }

    /** Joined to no console: looking while the picker is open. */
    private fun idle(state: SensorState) = state.copy(
        phase = if (looking != null) SensorPhase.looking else SensorPhase.off,
        health = LinkHealth(),
        attempts = 0L,
    )

    /** [image] as a JPEG, at most [MAX_WIDTH] wide. */
    private fun jpeg(image: BufferedImage): ByteArray {
        // A 1920×1080 picture scales by 0.5 to 960×540; narrower pictures keep their size.
        val scale = minOf(1.0, MAX_WIDTH.toDouble() / image.width)
        val width = (image.width * scale).roundToInt().coerceAtLeast(1)
        val height = (image.height * scale).roundToInt().coerceAtLeast(1)
        // JPEG holds no alpha, so the picture is redrawn into a plain RGB image first.
        val rgb = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        rgb.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(image, 0, 0, width, height, null)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(rgb, "jpg", it) }.toByteArray()
    }

    /** How a link that did not drop ended. */
    private sealed interface Ending {
        /** Either side ended it. */
        data object left : Ending

        data class refused(val code: RefusalCode) : Ending
    }

    private companion object {
        const val LOOK_MILLIS = 1_000L
        const val FRAMES_PER_SECOND = 15
        const val MAX_WIDTH = 960
    }
}
