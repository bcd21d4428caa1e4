package evvirel.videodelay.application

import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.RefusalCode
import evvirel.videodelay.domain.ThermalLevel
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * The link between a sensor and a console, over TCP. The sensor opens with a line and the console
 * answers with one, each `VIDEODELAY/<version> <verb> key=value …` with URL-encoded values:
 *
 *     sensor:  VIDEODELAY/1 JOIN code=1234 format=jpeg thermal=nominal kind=iphone name=Phone token=…
 *     console: VIDEODELAY/1 ATTACHED emplacement=2 console=Desk place=Phone token=…
 *     console: VIDEODELAY/1 REFUSED code=auth
 *
 * The token, given when attached, takes a sensor whose link dropped back to its held emplacement.
 * Then both sides send messages, a type byte, a 4-byte length and that many bytes: the sensor its
 * frames, either side a keep-alive each second and an end when it leaves. A link that stays
 * quiet for [TIMEOUT_MILLIS] is lost.
 */
object LinkProtocol {
    const val VERSION = 1

    /** The only frame format consoles take. */
    const val FORMAT = "jpeg"

    const val JOIN = "JOIN"
    const val ATTACHED = "ATTACHED"
    const val REFUSED = "REFUSED"

    const val FRAME: Byte = 1
    const val ALIVE: Byte = 2
    const val END: Byte = 3

    const val ALIVE_MILLIS = 1_000L
    const val TIMEOUT_MILLIS = 5_000

    private const val GREETING = "VIDEODELAY/"
    /**
     * At most 1,024 bytes before the newline.
     */
    private const val MAX_LINE = 1_024
    /**
     * 8 shl 20 = 8,388,608 bytes, 8 MiB.
     */
    private const val MAX_MESSAGE = 8 shl 20

    /** A handshake line; fields without a value are left out. */
    data class Line(val verb: String, val fields: Map<String, String>, val version: Int = VERSION) {
        operator fun get(key: String): String? = fields[key]

        val text: String
            get() = (listOf("$GREETING$version", verb) + fields.map { (key, value) -> "$key=${URLEncoder.encode(value, Charsets.UTF_8)}" })
                .joinToString(" ")
    }

    fun line(verb: String, vararg fields: Pair<String, String?>): Line =
        Line(verb, fields.mapNotNull { (key, value) -> value?.let { key to it } }.toMap())

    /** The line [text] spells, whatever its version; null when it is no line of this protocol. */
    fun parse(text: String): Line? {
        // trim also drops a trailing '\r', and runs of spaces collapse.
        val words = text.trim().split(' ').filter { it.isNotEmpty() }
        val greeting = words.firstOrNull()?.takeIf { it.startsWith(GREETING) } ?: return null
        val version = greeting.removePrefix(GREETING).toIntOrNull() ?: return null
        val verb = words.getOrNull(1) ?: return null
        // A word without '=' gives that word as key with an empty value. One bad percent escape
        // rejects the whole line.
        val fields = words.drop(2).map { word ->
            val value = runCatching { URLDecoder.decode(word.substringAfter('=', ""), Charsets.UTF_8) }.getOrNull() ?: return null
            word.substringBefore('=') to value
        }
        return Line(verb, fields.toMap(), version)
    }

    /**
     * Why a console turns [join] away before it looks for a place: another version, a format it
     * cannot show, a device too hot to film, or no pairing code at all; null when none of these.
     */
    fun refusal(join: Line): RefusalCode? = when {
        // Checked in order, and the first match wins. A line of another version or verb gets
        // `version`, whatever its other fields.
        join.version != VERSION || join.verb != JOIN -> RefusalCode.version
        join["format"] != FORMAT -> RefusalCode.format
        join["thermal"] == ThermalLevel.critical.name -> RefusalCode.thermal
        // Also refused when the code is missing, since an empty text is then checked.
        PairingCode(join["code"].orEmpty()) == null -> RefusalCode.auth
        else -> null
    }

    fun writeLine(output: OutputStream, line: Line) {
        // Flushed so the peer can read the line before anything more is written.
        output.write("${line.text}\n".toByteArray(Charsets.UTF_8))
        output.flush()
    }

    /** Reads one line, without its end; throws at the end of the stream or past [MAX_LINE] bytes. */
    fun readLine(input: InputStream): String {
        val bytes = ByteArrayOutputStream()
        while (true) {
            val byte = input.read()
            // The stream ended before a newline.
            if (byte < 0) throw IOException("the link closed during the handshake")
            if (byte == '\n'.code) return bytes.toString(Charsets.UTF_8)
            // Checked before writing, so a 1,025th byte without a newline throws. The bytes are
            // decoded only once complete, so no UTF-8 character is split.
            if (bytes.size() >= MAX_LINE) throw IOException("handshake line too long")
            bytes.write(byte)
        }
    }

    fun write(output: DataOutputStream, type: Byte, payload: ByteArray = ByteArray(0)) {
        // One type byte, then a big-endian 4-byte length, then the payload. A keep-alive with no
        // payload takes 5 bytes.
        output.writeByte(type.toInt())
        output.writeInt(payload.size)
        output.write(payload)
        output.flush()
    }

    /** The next message's type and bytes; throws at the end of the stream or for a message past [MAX_MESSAGE]. */
    fun read(input: DataInputStream): Pair<Byte, ByteArray> {
        val type = input.readByte()
        val length = input.readInt()
        // A negative or oversized length throws before any buffer is allocated.
        if (length !in 0..MAX_MESSAGE) throw IOException("message of $length bytes")
        // readFully throws if the stream ends mid-message.
        return type to ByteArray(length).also(input::readFully)
    }
}
