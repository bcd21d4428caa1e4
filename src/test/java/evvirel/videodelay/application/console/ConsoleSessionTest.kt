/*
 * Drives a ConsoleSession through its public calls with two fake cameras, a fake link and a
 * hand-set clock, then checks the state it exposes. Every test builds a fresh session from the
 * fields below, so no state carries from one test to the next. Frames reach the session in two
 * ways: through the callback a fake camera captured at start, or through frame() for admitted
 * devices. The session stamps each frame with whatever value the test last put in `now`.
 */
package evvirel.videodelay.application.console

import evvirel.videodelay.application.Admission
import evvirel.videodelay.application.CameraDevice
import evvirel.videodelay.application.ConsoleLink
import evvirel.videodelay.application.ConsoleSession
import evvirel.videodelay.domain.ConsoleAnnouncement
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsolePhase
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.EmplacementID.four
import evvirel.videodelay.domain.EmplacementID.one
import evvirel.videodelay.domain.EmplacementID.three
import evvirel.videodelay.domain.EmplacementID.two
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.LocalCamera
import evvirel.videodelay.domain.LocalCameraId
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.Peer
import evvirel.videodelay.domain.RefusalCode
import evvirel.videodelay.domain.TickSpan
import java.awt.image.BufferedImage
import java.net.InetSocketAddress
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ConsoleSessionTest {
    /**
     * Fake camera that keeps the frame callback given to start until stop clears it. A test can
     * therefore push frames by hand, and a null callback shows that the session stopped the
     * camera.
     */
    private class Camera : CameraDevice {
        var onFrame: ((BufferedImage) -> Unit)? = null
        override fun start(width: Int, height: Int, fps: Int, onFrame: (BufferedImage) -> Unit) { this.onFrame = onFrame }
        override fun stop() { onFrame = null }
    }

    /**
     * Fake link that records whether the session asked it to listen and which emplacements it
     * asked it to drop.
     */
    private class Link : ConsoleLink {
        var listening = false
        val dropped = mutableListOf<EmplacementID>()
        /**
         * Returns the loopback address only while listening is switched on, and null otherwise;
         * the pairing payload is expected to carry the port 4321 from it.
         */
        override fun listen(on: Boolean) = InetSocketAddress("127.0.0.1", 4321).takeIf { on }.also { listening = on }
        override fun drop(emplacement: EmplacementID) { dropped += emplacement }
    }

    private val cameras = List(2) { Camera() }
    private val ids = listOf(LocalCameraId("a"), LocalCameraId("b"))
    private val link = Link()
    /**
     * Nanosecond value that the session's clock returns; tests move it forward before pushing a
     * frame.
     */
    private var now = 0L
    /**
     * Offers the two local cameras to the session as "Cam 0" and "Cam 1" under the ids "a" and
     * "b".
     */
    private val console = ConsoleSession(
        cameras.mapIndexed { i, camera -> LocalCamera(ids[i], "Cam $i") to camera }, "desk", link, clock = { now },
    )
    private val phone = Peer("Phone", DeviceKind.iphone)

    private fun frame() = BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)

    @Test
    fun sessionGoesFromWaitingToReadyToRunningAndBack() {
        assertEquals(ConsolePhase.waiting, console.state.phase)
        // With no camera chosen and no device joined, the phase stays waiting and start leaves the
        // session unstarted.
        console.start()
        assertFalse(console.state.setup.hasStarted, "nothing to start without a device")
        console.setCamera(ids[0], true)
        assertEquals(ConsolePhase.ready, console.state.phase)
        console.start()
        assertEquals(ConsolePhase.running, console.state.phase)
        assertTrue(console.state.setup.hasStarted)
        // Ending the session drops back to ready while a device is still placed. Disconnecting the
        // camera's emplacement, one, then leaves nothing, and the phase returns to waiting.
        console.endSession()
        assertEquals(ConsolePhase.ready, console.state.phase)
        console.disconnect(one)
        assertEquals(ConsolePhase.waiting, console.state.phase)
    }

    @Test
    fun pairingCodeRegeneratesAndThePayloadFollowsDiscoverability() {
        val first = console.state.code
        // The payload mirrors the current code and the port the fake link listens on.
        assertEquals(first, console.pairingPayload!!.code)
        assertEquals(4321, console.pairingPayload!!.port)
        console.regenerateCode()
        assertNotEquals(first, console.state.code)
        assertEquals(console.state.code, console.pairingPayload!!.code)
        assertEquals(ConsoleAnnouncement.codeRegenerated, console.announcementFlow.value)
        // Turning discoverability off stops listening and withdraws the payload. Even the correct
        // code then gets a busy refusal, with a pairingLocked announcement.
        console.setDiscoverable(false)
        assertFalse(link.listening)
        assertNull(console.pairingPayload)
        assertEquals(Admission.refused(RefusalCode.busy), console.admit(phone, console.state.code))
        assertEquals(ConsoleAnnouncement.pairingLocked, console.announcementFlow.value)
    }

    @Test
    fun devicesJoinWithTheCodeUntilFullAndGoLiveWithTheirFirstFrame() {
        // Builds a code that always differs from the session's own, whichever of the two
        // candidates that happens to be.
        val wrong = PairingCode(if (console.state.code.text == "0000") "1111" else "0000")!!
        assertEquals(Admission.refused(RefusalCode.auth), console.admit(phone, wrong))
        // A correct code places the device at emplacement one in handshaking. Its first frame
        // turns the link live and names the place after the peer.
        assertEquals(Admission.admitted(one), console.admit(phone, console.state.code))
        assertIs<EmplacementLink.handshaking>(console.state.emplacements[one].link)
        console.frame(one, frame())
        assertEquals(EmplacementLink.live(phone), console.state.emplacements[one].link)
        assertEquals("Phone", console.state.emplacements[one].name)
        // Three more admissions fill the remaining three of the four places. That leaves no free
        // place and no room to show a local camera.
        repeat(3) { console.admit(phone, console.state.code) }
        assertEquals(0L, console.state.freeCount)
        assertFalse(console.state.canShow(ids[0]))
        assertEquals(Admission.refused(RefusalCode.full), console.admit(phone, console.state.code))
        assertEquals(ConsoleAnnouncement.emplacementsFull, console.announcementFlow.value)
        // A lost link still counts as connected, so all four places stay taken.
        console.linkChanged(one, EmplacementLink.lost(phone))
        assertIs<EmplacementLink.lost>(console.state.emplacements[one].link)
        assertEquals(4L, console.state.connectedCount, "a lost device keeps its place")
    }

    @Test
    fun localCamerasFillTilesAndTheLayoutFollowsWithAProposal() {
        // A chosen camera occupies emplacement one under its own name with a local-camera peer. A
        // frame from it makes the link carry.
        console.setCamera(ids[0], true)
        val first = console.state.emplacements[one]
        assertEquals("Cam 0", first.name)
        assertTrue(first.link.peer!!.isLocalCamera)
        cameras[0].onFrame!!(frame())
        assertTrue(console.state.emplacements[one].link.isCarrying)
        // With one tile the only layout is full and nothing is proposed. A second tile offers
        // sideBySide and stacked and proposes the first of them.
        assertEquals(listOf(ConsoleLayout.full), ConsoleLayout.catalogue(console.state))
        assertNull(console.state.proposal)

        console.setCamera(ids[1], true)
        assertEquals(setOf(ids[0], ids[1]), console.state.chosenCameras)
        assertTrue(console.state.emplacements[two].link.isOccupied)
        assertEquals(listOf(ConsoleLayout.sideBySide, ConsoleLayout.stacked), ConsoleLayout.catalogue(console.state))
        assertEquals(ConsoleLayout.sideBySide, console.state.proposal)
        console.acceptProposal()
        assertEquals(ConsoleLayout.sideBySide, console.state.layout)
        assertNull(console.state.proposal)

        // Hiding the second camera frees its place, and the layout falls back to full.
        console.setCamera(ids[1], false)
        assertNull(cameras[1].onFrame, "hiding stops the camera")
        assertFalse(console.state.emplacements[two].link.isOccupied)
        assertEquals(ConsoleLayout.full, console.state.layout)
    }

    @Test
    fun focusReturnsToTheOverviewAndProposalsCanBeDismissed() {
        console.setCamera(ids[0], true)
        console.setCamera(ids[1], true)
        // Dismissing drops the proposal without changing the layout.
        console.dismissProposal()
        assertNull(console.state.proposal)
        assertEquals(ConsoleLayout.full, console.state.layout)
        console.choose(ConsoleLayout.stacked)
        // Focus replaces the layout, and focus(null) restores the layout chosen before it.
        console.focus(two)
        assertEquals(ConsoleLayout.focus(two), console.state.layout)
        console.focus(null)
        assertEquals(ConsoleLayout.stacked, console.state.layout)
        console.feature(two)
        assertEquals(two, console.state.featured)
        // The focused device leaving ends the focus.
        console.focus(two)
        // Disconnecting the focused emplacement resets the layout to full and also clears the
        // featured place.
        console.disconnect(two)
        assertEquals(ConsoleLayout.full, console.state.layout)
        assertNull(console.state.featured)
    }

    @Test
    fun theDelayIsClampedAndPlaysOnceTheSessionRuns() {
        // 60 s exceeds the maximum and is clamped to 30 s.
        console.setDelay(TickSpan.seconds(60L))
        assertEquals(TickSpan.seconds(30L), console.state.globalDelay)
        console.setDelay(TickSpan.seconds(2L))
        console.setCamera(ids[0], true)
        val frames = List(5) { frame() }
        // Frames 0 to 3 arrive at 0, 1, 2 and 3 s on the fake clock.
        for ((i, f) in frames.take(4).withIndex()) { now = i * 1_000_000_000L; cameras[0].onFrame!!(f) }
        assertSame(frames[3], console.picture(one).value, "before the start the picture is direct")
        console.start()
        // At 4 s with a 2 s delay, the picture shown is the frame stamped at 4 − 2 = 2 s, which is
        // frames[2].
        now = 4_000_000_000L
        cameras[0].onFrame!!(frames[4])
        assertSame(frames[2], console.picture(one).value)
        // Disconnecting clears the emplacement's picture.
        console.disconnect(one)
        assertNull(console.picture(one).value)
    }

    @Test
    fun gridAndLinesBelongToOneEmplacementAndClear() {
        val guide = Guide(a = NormalizedPoint(0.1, 0.1), b = NormalizedPoint(0.9, 0.9), colorIndex = 0L)
        // Guides and grid are kept per emplacement, so edits to one never appear on two.
        console.addGuide(guide, one)
        console.moveGuide(guide.id, NormalizedPoint(0.2, 0.2), NormalizedPoint(0.5, 0.5), one)
        console.setGuideColor(guide.id, 3L, one)
        assertEquals(listOf(guide.copy(a = NormalizedPoint(0.2, 0.2), b = NormalizedPoint(0.5, 0.5), colorIndex = 3L)),
            console.state.emplacements[one].guides.guides)
        assertTrue(console.state.emplacements[two].guides.guides.isEmpty())
        // Ten more adds with fresh ids stop at eight guides in all, counting the original;
        // removing one of the eight leaves seven.
        repeat(10) { console.addGuide(guide.copy(id = kotlin.uuid.Uuid.random()), one) }
        assertEquals(8, console.state.emplacements[one].guides.guides.size)
        console.removeGuide(guide.id, one)
        assertEquals(7, console.state.emplacements[one].guides.guides.size)
        console.clearGuides(one)
        assertTrue(console.state.emplacements[one].guides.guides.isEmpty())

        // Toggling, density and opacity change only emplacement three, while four keeps the
        // default GridSpec.
        console.toggleGrid(three)
        console.setGridDensity(GridSpec.Density.sixths, three)
        console.setGridOpacity(0.25, three)
        assertEquals(GridSpec(true, GridSpec.Density.sixths, 0.25), console.state.emplacements[three].grid)
        assertEquals(GridSpec(), console.state.emplacements[four].grid)
    }

    @Test
    fun disconnectingDropsTheDeviceAndLeavingTheScreenStopsCameras() {
        // The admitted device lands at one, and disconnecting it asks the link to drop exactly
        // that emplacement.
        val admitted = console.admit(phone, console.state.code) as Admission.admitted
        console.disconnect(admitted.emplacement)
        assertEquals(listOf(one), link.dropped)
        assertFalse(console.state.emplacements[one].link.isOccupied)
        console.setCamera(ids[0], true)
        // Going off screen stops the running camera, empties the chosen cameras and stops
        // listening.
        console.disappeared()
        assertNull(cameras[0].onFrame)
        assertTrue(console.state.chosenCameras.isEmpty())
        assertFalse(link.listening)
    }
}
