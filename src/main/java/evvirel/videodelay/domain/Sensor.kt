package evvirel.videodelay.domain

import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** This device as a camera feeding a console. */
data class SensorState(
    val phase: SensorPhase = SensorPhase.off,
    val health: LinkHealth = LinkHealth(),
    /** Reconnection attempts made while waiting. */
    val attempts: Long = 0L,
    /** The consoles found on the network. */
    val consoles: List<DiscoveredConsole> = emptyList(),
)

/** Where the sensor stands with a console. */
sealed interface SensorPhase {
    /** Sending to a console. */
    data class attached(val attachment: Attachment) : SensorPhase

    /** The handshake with a console is under way. */
    data object joining : SensorPhase

    /** Looking for consoles, joined to none. */
    data object looking : SensorPhase

    data object off : SensorPhase

    /** The console turned the sensor away. */
    data class refused(val code: RefusalCode) : SensorPhase

    /** The link dropped; trying to get back to the console. */
    data object waiting : SensorPhase

    val isAttached: Boolean
        get() = this is attached

    /** Whether the device serves as a sensor: attached, or on its way there. */
    val isEngaged: Boolean
        get() = this is attached || this == joining || this == waiting
}

/** The console and the emplacement a sensor feeds. */
data class Attachment(
    val consoleName: String,
    val emplacement: EmplacementID,
    val emplacementName: String,
)

/** Why a console refuses a sensor. */
enum class RefusalCode { auth, busy, format, full, thermal, version }

/** How a link is doing. */
data class LinkHealth(
    val bitsPerSecond: Long = 0L,
    /** null = no link. */
    val transport: LinkTransport? = null,
)

enum class LinkTransport { peerToPeer, localNetwork }

/** A console found on the network, announced as [service] and reached at [host]:[port]. */
@OptIn(ExperimentalUuidApi::class)
data class DiscoveredConsole(
    val deviceID: Uuid,
    val name: String,
    val kind: DeviceKind,
    /** Emplacements still free for a sensor. */
    val freeSlots: Long,
    val service: String,
    val host: String,
    val port: Int,
) {
    /**
     * <= 0, so a negative count also reads as full.
     */
    val isFull: Boolean
        get() = freeSlots <= 0L
}

enum class DeviceKind { mac, ipad, windows, android, other, camera, iphone }

/** The four-digit code a sensor must give to join a console. */
@JvmInline
value class PairingCode private constructor(val text: String) {
    /**
     * The range check admits only ASCII '0' to '9', not other Unicode digits. Leading zeros are
     * kept, since the code stays text.
     */
    companion object {
        /** The code [text] spells, or null unless it is exactly four ASCII digits. */
        operator fun invoke(text: String): PairingCode? =
            if (text.length == 4 && text.all { it in '0'..'9' }) PairingCode(text) else null
    }
}

/**
 * What the console's pairing QR (and a pairing link) carries: the code and where the console is.
 * Its [text] reads back through `PairingPayload(text)`.
 */
data class PairingPayload(
    val code: PairingCode,
    /** The console's announced service name. */
    val service: String,
    val host: String,
    val port: Int,
) {
    /** The text form, `videodelay://pair?code=…&service=…&host=…&port=…`. */
    val text: String
        get() = PREFIX + listOf(
            "code" to code.text, "service" to service, "host" to host, "port" to port.toString(),
        ).joinToString("&") { (key, value) -> "$key=${URLEncoder.encode(value, Charsets.UTF_8)}" }

    companion object {
        /**
         * Matched case-sensitively and only at the start, after trimming. URLEncoder writes spaces
         * as '+', which URLDecoder reads back as spaces, so text reads back to the same payload.
         */
        private const val PREFIX = "videodelay://pair?"

        /** The payload a scanned or linked text carries, or null when it is not a pairing payload. */
        operator fun invoke(scanned: String): PairingPayload? {
            val trimmed = scanned.trim()
            if (!trimmed.startsWith(PREFIX)) return null
            // A field with no '=' yields an empty key and is dropped. The value is everything
            // after the first '=', so a value may hold '='. A repeated key keeps its last value.
            val fields = trimmed.removePrefix(PREFIX).split('&').mapNotNull { field ->
                val key = field.substringBefore('=', "")
                // A value that fails to decode becomes null and so reads as missing below.
                if (key.isEmpty()) null
                else key to runCatching { URLDecoder.decode(field.substringAfter('='), Charsets.UTF_8) }.getOrNull()
            }.toMap()
            // Any missing or unreadable field makes the whole payload null; extra fields and field
            // order are ignored.
            val code = fields["code"]?.let { PairingCode(it) } ?: return null
            val service = fields["service"]?.takeIf { it.isNotEmpty() } ?: return null
            val host = fields["host"]?.takeIf { it.isNotEmpty() } ?: return null
            // Port 0 and anything above 65535 are rejected.
            val port = fields["port"]?.toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
            return PairingPayload(code, service, host, port)
        }
    }
}
