/*
 * Checks LinkProtocol's two forms of message: text lines with encoded fields, and typed binary
 * messages written to and read from data streams. It covers how a line encodes and parses its
 * fields, which JOIN lines earn which refusal, and how write and read round-trip a payload. The
 * join helper builds a valid JOIN and lets each test override or remove single fields.
 */
package evvirel.videodelay.application.link

import evvirel.videodelay.application.LinkProtocol
import evvirel.videodelay.domain.RefusalCode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class LinkProtocolTest {
    /**
     * Later pairs replace the defaults by key. A null value reaches line, which leaves null fields
     * out, so passing null removes a field.
     */
    private fun join(vararg changes: Pair<String, String?>) = LinkProtocol.line(
        LinkProtocol.JOIN, *(mapOf("code" to "0429", "format" to "jpeg", "thermal" to "nominal") + changes).toList().toTypedArray(),
    )

    @Test
    fun linesReadBackTheirFieldsAndStrangeTextIsNoLine() {
        // Spaces become '+', '&' and '=' are percent-encoded, the null token is left out, and the
        // empty place still prints as "place=".
        val line = LinkProtocol.line(LinkProtocol.ATTACHED, "console" to "Desk & co = 2", "token" to null, "place" to "")
        assertEquals("VIDEODELAY/1 ATTACHED console=Desk+%26+co+%3D+2 place=", line.text)
        assertEquals(line, LinkProtocol.parse(line.text))
        // Parsing accepts any numeric version; judging the version is left to refusal.
        assertEquals(7, LinkProtocol.parse("VIDEODELAY/7 JOIN code=1")?.version)
        // Empty text, a wrong prefix, a non-numeric version, a missing verb and a bad percent
        // escape all parse to null.
        for (text in listOf("", "HELLO JOIN", "VIDEODELAY/x JOIN", "VIDEODELAY/1", "VIDEODELAY/1 JOIN a=%zz")) {
            assertNull(LinkProtocol.parse(text), text)
        }
    }

    @Test
    fun aJoinIsRefusedForAnotherVersionOrFormatAHotDeviceOrNoCode() {
        assertNull(LinkProtocol.refusal(join()))
        // A serious thermal level is still accepted; only critical is refused.
        assertNull(LinkProtocol.refusal(join("thermal" to "serious")))
        assertEquals(RefusalCode.version, LinkProtocol.refusal(join().copy(version = 2)))
        // A line whose verb is not JOIN is refused as a version mismatch as well.
        assertEquals(RefusalCode.version, LinkProtocol.refusal(join().copy(verb = "ATTACHED")))
        assertEquals(RefusalCode.format, LinkProtocol.refusal(join("format" to "png")))
        assertEquals(RefusalCode.format, LinkProtocol.refusal(join("format" to null)))
        assertEquals(RefusalCode.thermal, LinkProtocol.refusal(join("thermal" to "critical")))
        assertEquals(RefusalCode.auth, LinkProtocol.refusal(join("code" to "12a4")))
        assertEquals(RefusalCode.auth, LinkProtocol.refusal(join("code" to null)))
    }

    @Test
    fun messagesCarryTheirBytesAndOverlongOnesEndTheLink() {
        val bytes = ByteArrayOutputStream()
        val output = DataOutputStream(bytes)
        // A line, a FRAME with a payload and an END without one are read back in the order
        // written. After that, the end of the stream surfaces as EOFException.
        LinkProtocol.writeLine(output, join())
        LinkProtocol.write(output, LinkProtocol.FRAME, byteArrayOf(1, 2, 3))
        LinkProtocol.write(output, LinkProtocol.END)
        val input = DataInputStream(ByteArrayInputStream(bytes.toByteArray()))
        assertEquals(join(), LinkProtocol.parse(LinkProtocol.readLine(input)))
        val (type, frame) = LinkProtocol.read(input)
        assertEquals(LinkProtocol.FRAME, type)
        assertContentEquals(byteArrayOf(1, 2, 3), frame)
        assertEquals(LinkProtocol.END, LinkProtocol.read(input).first)
        assertFailsWith<EOFException> { LinkProtocol.read(input) }

        // A FRAME header with nothing behind it must fail with an IOException.
        val huge = DataInputStream(ByteArrayInputStream(byteArrayOf(LinkProtocol.FRAME, 0x7f, 0, 0, 0)))
        assertFailsWith<IOException> { LinkProtocol.read(huge) }
        // Both 2,000 bytes with no line end and text that stops before a line end fail, rather
        // than returning a line.
        assertFailsWith<IOException> { LinkProtocol.readLine(ByteArrayInputStream(ByteArray(2_000) { 'a'.code.toByte() })) }
        assertFailsWith<IOException> { LinkProtocol.readLine(ByteArrayInputStream("VIDEODELAY/1".toByteArray())) }
    }
}
