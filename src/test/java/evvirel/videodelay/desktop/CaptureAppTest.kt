/*
 * Runs the desktop video-delay app in a Compose test window. Each test first writes property files
 * into a temporary folder and builds a DesktopContainer with two synthetic cameras and a counting
 * permission prompt. It then clicks nodes found by text or content description and waits on the
 * container's session, gallery, overlays and usage flows. The helpers build on each other:
 * pictureShows waits for the first picture, takeInReview records a take, recordTake also saves it,
 * openTake reopens it from the gallery, and frame reads the playback position. Assertions cover
 * both what the window shows and the files the app writes into the folder.
 */
package evvirel.videodelay.desktop

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.CameraDevice
import evvirel.videodelay.application.EncodedFrame
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.CameraFacing
import evvirel.videodelay.domain.ClipFailure
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.VideoQuality
import evvirel.videodelay.stubs.FrameSequenceMedia
import evvirel.videodelay.stubs.SyntheticCameraDevice
import evvirel.videodelay.stubs.SyntheticScene
import evvirel.videodelay.ui.VideoDelayApp
import java.io.File
import java.nio.file.Files
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** Each job of the capture app, driven through the window with the desktop container on a temporary data folder. */
@OptIn(ExperimentalTestApi::class)
class CaptureAppTest {
    /**
     * English is set as the JVM default before any window is built, so that lookups by English
     * text such as "Start recording" match.
     */
    init {
        Locale.setDefault(Locale.ENGLISH)
    }

    /**
     * Each instance of the class creates its own folder, and every file the app reads or writes
     * lives under it.
     */
    private val folder = Files.createTempDirectory("capture").toFile()
    /**
     * This is what the permission prompt answers. A test can change it between prompts because it
     * is read at each call.
     */
    private var allows = true
    /**
     * Counts every call to the prompt. The denied-access test expects exactly two.
     */
    private var asked = 0
    /**
     * The file that the platform's picker returns. It stays null until a test sets it.
     */
    private var picked: File? = null

    /** A synthetic camera filming small pictures, so that the tests run quickly. */
    private fun camera(front: Boolean) = SyntheticCameraDevice(front).let { device ->
        object : CameraDevice by device {
            // Ignores the requested size and always films 320×180 at the requested frame rate.
            // Every other member is forwarded to the synthetic device.
            override fun start(width: Int, height: Int, fps: Int, onFrame: (java.awt.image.BufferedImage) -> Unit) =
                device.start(320, 180, fps, onFrame)
        }
    }

    /** The app on a data folder holding [stored] files; the questionnaire was sent unless it is among them. */
    private fun app(vararg stored: Pair<String, String>, block: ComposeUiTest.(DesktopContainer) -> Unit) {
        // The defaults mark the camera as granted and the questionnaire as sent. Map plus lets a
        // later pair with the same name replace a default, so passing "session.properties" to ""
        // writes an empty session file instead.
        val files = mapOf("session.properties" to "permission=granted", "questionnaire.properties" to "sent=true") + stored
        // The files are written before the container is built, so it finds them when it starts.
        files.forEach { (name, text) -> File(folder, name).writeText(text) }
        val container = DesktopContainer(
            folder,
            cameras = mapOf(CameraFacing.back to camera(false), CameraFacing.front to camera(true)),
            prompt = { asked++; it(allows) },
        )
        runComposeUiTest {
            // The picker lambda reads picked only when the app asks, so setting it later inside a
            // test still takes effect.
            setContent { VideoDelayApp(container, DesktopPlatform(container) { picked }) }
            block(container)
        }
    }

    private fun ComposeUiTest.pictureShows(container: DesktopContainer) =
        waitUntil(timeoutMillis = 20_000) { container.session.pictureFlow.value != null }

    /** Records a take of about a second in the recording view and waits for its review. */
    private fun ComposeUiTest.takeInReview(container: DesktopContainer) {
        pictureShows(container)
        onNodeWithText("Start recording").performClick()
        onNodeWithContentDescription("Record").performClick()
        // A real pause rather than a move of mainClock, so that about a second of camera frames is
        // filmed between the two Record clicks.
        Thread.sleep(1_000)
        onNodeWithContentDescription("Record").performClick()
        waitUntil(timeoutMillis = 20_000) { container.session.state.recording is RecordingState.reviewing }
    }

    /** Records a take, keeps it from its review (sharing it with the model) and waits until it is saved. */
    private fun ComposeUiTest.recordTake(container: DesktopContainer) {
        takeInReview(container)
        onNodeWithText("Yes, share").performClick()
        onNodeWithContentDescription("Save video").performClick()
        // Saving ends with the review state saved while still reviewing. Only after Close does
        // recording move to saved.
        waitUntil(timeoutMillis = 20_000) { (container.session.state.recording as? RecordingState.reviewing)?.review == ReviewState.saved }
        onNodeWithContentDescription("Close").performClick()
        waitUntil(timeoutMillis = 20_000) { container.session.state.recording is RecordingState.saved }
    }

    /** Opens the newest take from the gallery and waits for its first frame. */
    private fun ComposeUiTest.openTake(container: DesktopContainer) {
        onNodeWithContentDescription("Gallery").performClick()
        waitUntil(timeoutMillis = 20_000) { container.gallery.takesFlow.value.isNotEmpty() }
        // Matches by prefix. With a single take exactly one node matches, as a click on an
        // interaction needs.
        onNodeWithContentDescription("Take of", substring = true).performClick()
        waitUntil(timeoutMillis = 20_000) { onAllReadouts() }
    }

    /**
     * Counts matches instead of fetching a single node, so waitUntil can poll it while no readout
     * exists yet without an exception.
     */
    private fun ComposeUiTest.onAllReadouts() = onAllNodes(hasText(" / ", substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun ComposeUiTest.readout() = onNode(hasText(" / ", substring = true))

    /** The shown frame and the clip's frames, from the readout's "… s   3 / 12". */
    private fun ComposeUiTest.frame(): Pair<Int, Int> =
        readout().fetchSemanticsNode().config[SemanticsProperties.Text].first().text.substringAfterLast("   ").split(" / ")
            .let { (at, of) -> at.toInt() to of.toInt() }

    @Test
    fun startAsksForTheCameraAndDeniedOffersItsSettings() {
        // The first prompt is refused, so the window shows that camera access is off.
        allows = false
        // An empty session file removes the granted default, so the app asks at start.
        app("session.properties" to "") { container ->
            onNodeWithText("Camera access is off").assertExists()
            // Allowed before Open Settings, so the second prompt grants access and the picture
            // appears.
            allows = true
            onNodeWithText("Open Settings").performClick()
            pictureShows(container)
            onNodeWithText("Start delay").assertExists()
            // Two prompts in total: the refused one at start and the one behind Open Settings.
            assertEquals(2, asked)
        }
    }

    @Test
    fun theDelayedViewFillsThenShowsThePictureTheDialAsks() = app { container ->
        pictureShows(container)
        onNodeWithText("Camera").performClick()
        assertEquals(CameraFacing.front, container.session.state.camera)
        onNodeWithText("Start delay").performClick()
        // The semantics action sets the dial's value directly. The value 3 must settle as a delay
        // of three seconds.
        onNodeWithContentDescription("Delay").performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        assertEquals(TickSpan.seconds(3L), container.session.settledDelay)
        // The picture disappears while the delay fills and comes back once the delayed view has
        // enough frames.
        waitUntil(timeoutMillis = 20_000) { container.session.pictureFlow.value == null }
        onNodeWithText("Delay starting…", substring = true).assertExists()
        waitUntil(timeoutMillis = 20_000) { container.session.pictureFlow.value != null }
        assertEquals(Activity.delayed, container.session.state.activity)
    }

    @Test
    fun aTakeIsListedAndReviewedPlayedSteppedSeekedSavedSharedAndDeleted() = app { container ->
        recordTake(container)
        onNodeWithText("Saved", substring = true).assertExists()
        // Moves the Compose clock on five seconds. After that, recording must be back to idle and
        // the Saved text gone.
        mainClock.advanceTimeBy(5_000)
        waitUntil(timeoutMillis = 20_000) { container.session.state.recording == RecordingState.idle }
        onNodeWithText("Saved", substring = true).assertDoesNotExist()
        // Sharing the take writes a contribution log, and keeping it raises the takes counter to
        // 1.
        assertTrue(File(folder, "sent/contribution.log").isFile)
        assertTrue("takes=1" in File(folder, "rating.properties").readLines())
        openTake(container)
        onNodeWithText("0.25x").performClick()
        // The siblings of the 0.5x label, in order. The test relies on index 3 stepping one frame
        // (from 1 to 2) and on index 2 playing to the last frame.
        val transport = onNodeWithText("0.5x").onSiblings()
        transport[3].performClick()
        assertEquals(2, frame().first)
        transport[2].performClick()
        waitUntil(timeoutMillis = 20_000) { frame().let { it.first == it.second } }
        val bounds = readout().getBoundsInRoot()
        // Clicks 2 px in from the readout's left edge and 20 dp below it. That point must seek
        // back to frame 1.
        onRoot().performTouchInput { click(Offset(bounds.left.toPx() + 2, bounds.bottom.toPx() + 20.dp.toPx())) }
        assertEquals(1, frame().first)
        onNodeWithContentDescription("Share").performClick()
        // Share records a request that includes the take's url.
        assertTrue(File(folder, "requests.log").readText().contains(container.gallery.takesFlow.value.first().url))
        onNodeWithContentDescription("Save video").performClick()
        waitUntil(timeoutMillis = 20_000) { (container.session.state.recording as? RecordingState.reviewing)?.review == ReviewState.saved }
        onNodeWithContentDescription("Delete").performClick()
        // The first click opens the confirmation and the second, on the Delete text, confirms it.
        onNodeWithText("Delete").performClick()
        waitUntil(timeoutMillis = 20_000) { container.gallery.takesFlow.value.isEmpty() }
        assertEquals(RecordingState.idle, container.session.state.recording)
    }

    @Test
    fun aTakeLeftUnsavedIsDiscardedAfterAskingAndNotCounted() = app { container ->
        takeInReview(container)
        onNodeWithText("No thanks").performClick()
        onNodeWithContentDescription("Close").performClick()
        onNodeWithText("Discard").performClick()
        assertEquals(RecordingState.idle, container.session.state.recording)
        // list() returns null if "unsaved" is not a directory, so the !! also asserts that the
        // folder exists.
        assertTrue(File(folder, "unsaved").list()!!.isEmpty() && container.gallery.takesFlow.value.isEmpty())
        // A discarded take writes no rating file, so it is not counted.
        assertTrue(!File(folder, "rating.properties").exists())
    }

    @Test
    fun aReviewSavesWithItsLayersBurntIn() = app("overlays.properties" to "grid.isOn=true") { container ->
        recordTake(container)
        openTake(container)
        // A long press on Save video opens the save choices.
        onNodeWithContentDescription("Save video").performTouchInput { longClick() }
        onNodeWithText("Save with layers").performClick()
        onNodeWithText("Save video").performClick()
        waitUntil(timeoutMillis = 20_000) { (container.session.state.recording as? RecordingState.reviewing)?.review == ReviewState.saved }
        // Opens the first file in the photos folder and decodes its first frame.
        val saved = FrameSequenceMedia().open(File(folder, "photos").listFiles()!!.first())!!.frame(0)!!
        // The grid's first vertical line is drawn at a third of the width, in the palette's light grid colour.
        assertTrue((-2..2).any { saved.getRGB(saved.width / 3 + it, saved.height / 2) shr 16 and 0xFF > 100 })
    }

    @Test
    fun aVideoPickedFromTheFolderIsImportedAndReviewed() = app { container ->
        val media = FrameSequenceMedia()
        // Writes a five-frame 160×90 clip whose scene time steps by 1/30 s, with no audio samples,
        // at the path the picker will return.
        picked = File(folder, "photos/picked").also { video ->
            val frames = (0 until 5).map { EncodedFrame(media.encode(SyntheticScene.picture(it / 30.0, 160, 90, false, 1.0)), 160, 90, it * 33_333_333L) }
            media.write(video, frames, ShortArray(0), 16_000)
        }
        onNodeWithContentDescription("Gallery").performClick()
        onNodeWithText("Photos").performClick()
        onNodeWithText("From your photos").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllReadouts() }
        val reviewing = container.session.state.recording as RecordingState.reviewing
        assertEquals(ReviewSource.photos, reviewing.subject.source)
        assertTrue(container.review.isFromLibrary)
        // The readout counts from 1, so the imported clip opens on frame 1 of 5.
        assertEquals(1 to 5, frame())
    }

    @Test
    fun gridGuidesFormatAndZoomFollowTheTiles() = app { container ->
        pictureShows(container)
        onNodeWithText("Grid").performClick()
        assertTrue(container.overlays.grid.isOn)
        onNodeWithText("Lines").performClick()
        // With Lines active, this drag draws one guide. The first Lines click only turned line
        // editing on.
        onRoot().performTouchInput { swipe(Offset(200f, 200f), Offset(400f, 260f), 300) }
        waitUntil(timeoutMillis = 20_000) { container.overlays.guides.guides.size == 1 }
        onNodeWithText("Lines").performClick()
        // The zoom tile labelled 2 sets the session zoom to 2.0.
        onNodeWithText("2").performClick()
        assertEquals(2.0, container.session.state.zoom)
        onNodeWithText("Start delay").performClick()
        onNodeWithContentDescription("Resolution").performClick()
        // The Resolution control changes the quality of the delayed view. The test waits for it to
        // reach hd720.
        waitUntil(timeoutMillis = 20_000) { container.session.state.delayedQuality == VideoQuality.hd720 }
    }

    @Test
    fun settingsSwitchTheTextsToFrenchAndBack() = app { container ->
        onNodeWithText("Settings").performClick()
        onNodeWithText("français").performClick()
        onNodeWithText("Langue du système").assertExists()
        assertEquals("fr", container.settings.settings.language)
        onNodeWithText("Langue du système").performClick()
        onNodeWithText("System language").assertExists()
        assertEquals("", container.languageChoice.value)
    }

    @Test
    fun theQualityTickedInSettingsIsTheOneTheFooterAndThePillShow() = app { container ->
        onNodeWithText("Settings").performClick()
        onNodeWithText("720p").performClick()
        assertEquals(VideoQuality.hd720, container.session.state.delayedQuality)
        // The footer shows the chosen quality followed by " ·", and the settings entry for 720p is
        // marked selected.
        onNodeWithText("720p ·", substring = true).assertExists()
        onNode(hasText("720p") and isSelected()).assertExists()
    }

    @Test
    fun theQuestionnaireIsAskedOnceThePermissionIsDecidedAndSent() = app("questionnaire.properties" to "") { _ ->
        onNodeWithText("How did you find the app?").assertExists()
        onNodeWithText("Coach or club").performClick()
        onNodeWithText("Football").performClick()
        onNodeWithText("Send").performClick()
        // The chosen answers end up in the sent log, where "coach" must appear.
        assertTrue(File(folder, "sent/questionnaire.log").readText().contains("coach"))
    }

    @Test
    fun theRatingStarShowsAfterTakesAndTheStoreUnlocksNothing() = app("rating.properties" to "takes=3") { container ->
        onNodeWithContentDescription("Rate the app").performClick()
        onNodeWithText("Enjoying the app?").assertExists()
        onNodeWithText("Rate now").performClick()
        assertTrue(File(folder, "requests.log").readText().contains("App Store"))
        // After Rate now, offersRatingFlow turns false and the star disappears.
        waitUntil(timeoutMillis = 20_000) { !container.usage.offersRatingFlow.value }
        onNodeWithContentDescription("Rate the app").assertDoesNotExist()
    }

    @Test
    fun aFailedSaveStaysAndShowsItsDetail() = app { container ->
        File(folder, "unsaved").writeText("in the way")
        pictureShows(container)
        onNodeWithText("Start recording").performClick()
        onNodeWithContentDescription("Record").performClick()
        Thread.sleep(300)
        onNodeWithContentDescription("Record").performClick()
        waitUntil(timeoutMillis = 20_000) { container.session.state.recording == RecordingState.failed(ClipFailure.writeFailed) }
        // Even after five seconds on the Compose clock, the failure text is still there to click.
        mainClock.advanceTimeBy(5_000)
        onNodeWithText("Couldn't save the take.").performClick()
        onNodeWithText("Details").assertExists()
        // assertNotNull returns the detail, which must appear somewhere in the shown text.
        onNodeWithText(assertNotNull(container.session.state.failureDetail), substring = true).assertExists()
    }
}
