/*
 * Runs the console window in a Compose test window, with the desktop console container over a
 * ConsoleSession fed by local synthetic cameras. The session's link listens on a fixed loopback
 * address when asked to and does nothing on drop. Each test runs through window, which shows
 * ConsoleWindow, runs the test body and then tells the console it has disappeared. Tests act on
 * nodes by text, description or mouse input, and check console.state and the container's per-tile
 * display sizes. showCamera waits for each camera's first picture before a test continues.
 */
package evvirel.videodelay.desktop

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.IntSize
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import evvirel.videodelay.application.ConsoleLink
import evvirel.videodelay.application.ConsoleSession
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.EmplacementID.one
import evvirel.videodelay.domain.EmplacementID.two
import evvirel.videodelay.domain.Peer
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.ui.console.ConsoleSlider
import evvirel.videodelay.ui.console.ConsoleWindow
import java.awt.image.BufferedImage
import java.net.InetSocketAddress
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Each console job, driven through the window with the desktop container and the synthetic cameras. */
@OptIn(ExperimentalTestApi::class)
class ConsoleWindowTest {
    /**
     * English is the JVM default so the lookups by English label match.
     */
    init {
        Locale.setDefault(Locale.ENGLISH)
    }

    /** Stands in for the link, which only says where it listens here. */
    private val link = object : ConsoleLink {
        // takeIf returns the address only while listening is on, and null otherwise.
        override fun listen(on: Boolean) = InetSocketAddress("127.0.0.1", 47000).takeIf { on }
        override fun drop(emplacement: EmplacementID) {}
    }
    /**
     * A new container and session for each instance of the class.
     */
    private val container = DesktopConsoleContainer(ConsoleSession(localCameras(), "test", link))
    private val console = container.console

    private fun window(block: ComposeUiTest.() -> Unit) = runComposeUiTest {
        setContent { ConsoleWindow(container) }
        try {
            block()
        } finally {
            // In a finally block, so the console is told the window is gone even when an assertion
            // in the body fails.
            console.disappeared()
        }
    }

    /** Ticks camera [n] in the sidebar and waits for its first picture on the wall. */
    private fun ComposeUiTest.showCamera(n: Int) {
        // Through its semantics: a click would first go to dismissing the help shown by the one before.
        onNodeWithText("Synthetic camera $n").performSemanticsAction(SemanticsActions.OnClick)
        // Camera n fills the nth emplacement (allCases[n - 1]). A display size of 640×360 means
        // its first picture has arrived.
        waitUntil(timeoutMillis = 20_000) { container.displaySize(EmplacementID.allCases[n - 1]).value == IntSize(640, 360) }
    }

    @Test
    fun startsWaitingWithCodeAndQrAndPairingChanges() = window {
        onNodeWithText("Waiting for devices").assertExists()
        val code = console.state.code
        onNodeWithText(code.text).assertExists()
        // Renders the current pairing payload as a QR image and converts it for ZXing. The !!
        // asserts that the payload is present while the console is visible.
        val qr = container.qrCode(console.pairingPayload!!)!!.toAwtImage()
        // PURE_BARCODE tells ZXing the image holds only the code, and the decoded text must equal
        // the payload.
        val read = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, qr.getRGB(0, 0, qr.width, qr.height, null, 0, qr.width)))),
            mapOf(DecodeHintType.PURE_BARCODE to true),
        )
        assertEquals(console.pairingPayload!!.text, read.text)

        // New code opens a choice, and Change code confirms it, so the code and the text shown
        // both change.
        onNodeWithText("New code").performClick()
        onNodeWithText("Change code").performClick()
        assertNotEquals(code, console.state.code)
        onNodeWithText(console.state.code.text).assertExists()
        onNodeWithText("New pairing code").assertExists()

        // Hidden from other devices, the console offers no pairing payload.
        onNodeWithText("Visible to nearby devices").performClick()
        onNodeWithText("Hidden from other devices").assertExists()
        assertNull(console.pairingPayload)
    }

    @Test
    fun localCamerasFillTilesAndTheLayoutsForTwoAreOffered() = window {
        showCamera(1)
        onNodeWithText("1 device connected").assertExists()
        showCamera(2)
        onNodeWithText("2 devices connected: use a layout that shows them all?").assertExists()
        // Apply accepts the layout offered for two devices, which is side by side.
        onNodeWithText("Apply").performClick()
        assertEquals(ConsoleLayout.sideBySide, console.state.layout)
        // The first click opens the layout choice, labelled with the current layout, and the
        // second picks Stacked.
        onNodeWithText("Side by side").performClick()
        onNodeWithText("Stacked").performClick()
        assertEquals(ConsoleLayout.stacked, console.state.layout)
    }

    @Test
    fun aDoubleClickFocusesATileAndTheOverviewReturns() = window {
        showCamera(1)
        showCamera(2)
        // Done dismisses the layout offer, leaving no proposal.
        onNodeWithText("Done").performClick()
        assertNull(console.state.proposal)
        // The second node with this text. The test relies on it being the tile, since a
        // double-click there focuses emplacement two.
        onAllNodesWithText("Synthetic camera 2")[1].performTouchInput { doubleClick() }
        waitUntil(timeoutMillis = 20_000) { console.state.layout == ConsoleLayout.focus(two) }
        // The layout control now reads Focus, and choosing Overview from it leaves the focused
        // tile.
        onNodeWithText("Focus").performClick()
        onNodeWithText("Overview").performClick()
        // The full screen kept after the dismissal does not fit two: the overview is the wanted one.
        assertEquals(ConsoleLayout.sideBySide, console.state.layout)
    }

    @Test
    fun theDelayAndTheSessionStartAndEnd() = window {
        showCamera(1)
        // Sets the global delay straight to 5, checked as five seconds.
        onNodeWithContentDescription("Delay").performSemanticsAction(SemanticsActions.SetProgress) { it(5f) }
        assertEquals(TickSpan.seconds(5L), console.state.globalDelay)
        onNodeWithText("Start").performClick()
        onNodeWithText("Delay 5 s").assertExists()
        // Through its semantics: the bar hides while the session runs and the pointer rests.
        onNodeWithText("End session").performSemanticsAction(SemanticsActions.OnClick)
        assertFalse(console.state.setup.hasStarted)
        onNodeWithText("Start").assertExists()
    }

    @Test
    fun aSliderWhoseEndsMeetKeepsItsOneValue() = runComposeUiTest {
        var picked: Float? = null
        // Both ends of the range are 3, so whatever point is clicked, the slider must report 3f.
        setContent { ConsoleSlider(3f, 3f..3f, 4, { picked = it }, "Delay", "3 s") }
        onNodeWithContentDescription("Delay").performTouchInput { click() }
        assertEquals(3f, picked)
    }

    @Test
    fun gridAndLinesBelongToTheirTile() = window {
        showCamera(1)
        showCamera(2)
        // Puts the pointer over the first camera's tile before Grid is clicked. The grid then
        // turns on for emplacement one only.
        onAllNodesWithText("Synthetic camera 1")[1].performMouseInput { moveTo(center) }
        onNodeWithText("Grid").performMouseInput { click(center) }
        assertTrue(console.state.emplacements[one].grid.isOn)
        assertFalse(console.state.emplacements[two].grid.isOn)
        // A drag while editing lines draws one across the middle of the first tile.
        onNodeWithText("Lines").performMouseInput { click(center) }
        val top = onNodeWithText("Lines").fetchSemanticsNode().boundsInRoot
        val bottom = onAllNodesWithText("Synthetic camera 1")[1].fetchSemanticsNode().boundsInRoot
        // The window, not the help shown over the button.
        onAllNodes(isRoot())[0].performMouseInput {
            // Starts 40 px right of the Lines button, halfway down between its top and the tile
            // label's bottom. Five steps of (20, 4) drag 100 px right and 20 px down before
            // release.
            moveTo(Offset(top.right + 40f, (top.top + bottom.bottom) / 2))
            press()
            repeat(5) { moveBy(Offset(20f, 4f)) }
            release()
        }
        assertEquals(1, console.state.emplacements[one].guides.guides.size)
        assertTrue(console.state.emplacements[two].guides.guides.isEmpty())
    }

    @Test
    fun disconnectingFreesTheTile() = window {
        showCamera(1)
        // Disconnecting the only camera leaves no chosen cameras and brings the waiting text back.
        onNodeWithContentDescription("Disconnect").performClick()
        onNodeWithText("Waiting for devices").assertExists()
        assertTrue(console.state.chosenCameras.isEmpty())
    }

    @Test
    fun aJoiningDeviceShowsInItsTile() = window {
        // Admits a peer with the current code, then sends one 320×240 frame to emplacement one.
        // The tile must take that size and show the peer's name under number 1.
        console.admit(Peer("Phone", DeviceKind.android), console.state.code)
        console.frame(one, BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB))
        waitUntil(timeoutMillis = 20_000) { container.displaySize(one).value == IntSize(320, 240) }
        onNodeWithText("1 · Phone").assertExists()
    }
}
