/*
 * End-to-end tests for CaptureSession. They use a fake back camera whose frames the test pushes by
 * hand and a clock the test advances, so buffer lengths and take lengths follow exactly from frame
 * counts. Rig wires the session to a file gallery in the temporary folder and to a callback that
 * answers true at once. It also exposes helpers to push frames, record takes and wait on state.
 * The tests cover delay limits, live and delayed takes, write failures, review, auto-record and
 * the desktop player.
 */
package evvirel.videodelay.application.capture

import evvirel.videodelay.application.AthleteDetector
import evvirel.videodelay.application.CameraDevice
import evvirel.videodelay.application.CaptureSession
import evvirel.videodelay.application.EncodedFrame
import evvirel.videodelay.application.FileTakeGallery
import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.desktop.DesktopClips
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.CameraFacing
import evvirel.videodelay.domain.ClipFailure
import evvirel.videodelay.domain.FrameRate
import evvirel.videodelay.domain.RecordSource
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewState
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TakeID
import evvirel.videodelay.domain.TakeOrigin
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.Ticks
import evvirel.videodelay.domain.VideoQuality
import evvirel.videodelay.stubs.FrameSequenceMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.uuid.Uuid

class CaptureSessionTest {
    @TempDir
    lateinit var folder: File

    private val media = FrameSequenceMedia()

    /** A grey picture whose shade tells frame [n] of a rig. */
    private fun shade(n: Int) = BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB).apply {
        // Frame n has every channel set to n × 3 mod 256, so frame 30 has shade 90.
        createGraphics().run { color = Color(n * 3 % 256, n * 3 % 256, n * 3 % 256); fillRect(0, 0, 16, 9); dispose() }
    }

    /** A session on a camera whose frames the test pushes, 30 a second on the session's clock, frame n in shade n. */
    private inner class Rig(reviewsTakes: Boolean = false, budget: Long = 1L shl 30, detector: AthleteDetector? = null) {
        /**
         * The session's clock in nanoseconds, advanced only by push.
         */
        private var now = 0L
        private var pushed = 0
        /**
         * Set when the session starts the camera and cleared when it stops it. Pushing while it is
         * unset throws.
         */
        private var onFrame: ((BufferedImage) -> Unit)? = null
        private val camera = object : CameraDevice {
            override fun start(width: Int, height: Int, fps: Int, onFrame: (BufferedImage) -> Unit) {
                this@Rig.onFrame = onFrame
            }

            override fun stop() {
                onFrame = null
            }
        }
        val gallery = FileTakeGallery(folder, media)
        /**
         * The callback is invoked with true immediately.
         */
        val session = CaptureSession(
            folder, mapOf(CameraFacing.back to camera), { it(true) }, media, gallery, CoroutineScope(Dispatchers.IO),
            detector = detector, reviewsTakes = reviewsTakes, bufferBudget = budget, clock = { now },
        )

        /**
         * Each frame moves the clock forward by 1/30 s (integer nanoseconds) before it is
         * delivered.
         */
        fun push(frames: Int) = repeat(frames) {
            now += 1_000_000_000L / 30
            onFrame!!(shade(++pushed))
        }

        /** Records a take of [frames] frames. */
        fun take(frames: Int) {
            session.record()
            push(frames)
            session.record()
        }

        /**
         * Blocks the test thread for up to 20 s until the flow holds a matching value.
         */
        fun <T> await(flow: StateFlow<T>, until: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(until) } }

        fun awaitRecording(until: (RecordingState) -> Boolean): RecordingState = await(session.stateFlow) { until(it.recording) }.recording
    }

    @Test
    fun `the delay previews and settles within its limits, and the format waits for the take`() {
        // The budget is one encoded frame's size × 30 fps × 5.5 s.
        val rig = Rig(budget = (media.encode(shade(1)).size * 30 * 5.5).toLong())
        val session = rig.session
        // Moving the delay only changes what is requested. The settled delay stays at 2 s until
        // commitDelay.
        session.moveDelay(TickSpan.seconds(5L))
        assertEquals(TickSpan.seconds(5L), session.state.requestedDelay)
        assertEquals(TickSpan.seconds(2L), session.settledDelay)
        session.commitDelay()
        assertEquals(TickSpan.seconds(5L), session.settledDelay)
        session.moveDelay(TickSpan.seconds(0L))
        // Requests outside the allowed range are clamped to the session's minimum and maximum.
        assertEquals(SessionState.minimumDelay, session.state.requestedDelay)
        session.moveDelay(TickSpan.seconds(99L))
        assertEquals(SessionState.maximumDelay, session.state.requestedDelay)
        // The budget holds 5.5 s of frames: 3 s of delay plus the 2 s the buffer keeps more.
        rig.push(45)
        // After 1.5 s of frames the budget allows at most 3 s of delay, and the requested 5 s is
        // cut down to that.
        assertEquals(TickSpan.seconds(3L), session.state.longestDelay)
        assertEquals(TickSpan.seconds(3L), session.state.requestedDelay)

        session.setActivity(Activity.recording)
        session.record()
        rig.push(3)
        // Format changes made while a take is running leave that take at 1080p and 30 fps.
        session.setRecordQuality(VideoQuality.hd720)
        session.setRecordFrameRate(FrameRate.fps60)
        session.setQuality(VideoQuality.hd720)
        assertEquals(VideoQuality.hd1080, session.state.takeQuality)
        assertEquals(VideoQuality.hd1080, session.state.delayedQuality)
        assertEquals(30L, session.state.baseProfile.framesPerSecond)
        session.record()
        rig.awaitRecording { it is RecordingState.saved }
        // Once the take is saved, the frame rate change takes effect.
        session.setRecordFrameRate(FrameRate.fps60)
        assertEquals(60L, session.state.baseProfile.framesPerSecond)
    }

    @Test
    fun `takes of the live and the delayed picture are kept with their length until trashed`() {
        val rig = Rig()
        val session = rig.session
        session.setActivity(Activity.recording)
        rig.take(30)
        val live = rig.awaitRecording { it is RecordingState.saved } as RecordingState.saved
        // 30 frames at 30 per second make a 1.0 s take.
        assertEquals(1.0, live.seconds, 1e-6)
        session.acknowledgeClipResult()

        session.setActivity(Activity.delayed)
        session.moveDelay(TickSpan.seconds(1L))
        session.record()
        // Recording with a one-second delay before a second has been buffered only announces that
        // the buffer is still filling and does not start.
        assertEquals(Announcement.bufferStillFilling, session.announcementFlow.value)
        assertEquals(RecordingState.idle, session.state.recording)
        rig.push(30)
        assertNull(session.announcementFlow.value)
        // 15 frames make a 0.5 s take.
        rig.take(15)
        val delayed = rig.awaitRecording { it is RecordingState.saved } as RecordingState.saved
        assertEquals(0.5, delayed.seconds, 1e-6)
        assertEquals(RecordSource.manual, delayed.source)
        // Its first frame is the one shown a second after frame 30, not the live frame 61.
        val first = media.open(File(session.gallery.takesFlow.value.first().url))!!.frame(0)!!
        // Reads the blue channel of the take's first frame. It should be frame 30's shade, 90,
        // within 6 for encoding loss.
        assertEquals(90.0, (first.getRGB(8, 4) and 0xFF).toDouble(), 6.0)

        // A new gallery over the same folder reads both takes back from disk.
        val takes = FileTakeGallery(folder, media).takesFlow.value
        // Lengths are rounded to one decimal before they are compared.
        assertEquals(setOf(0.5, 1.0), takes.map { Math.round(it.seconds * 10) / 10.0 }.toSet())
        assertEquals(takes, TakeGallery.recorded(takes))
        session.gallery.trash(takes[0].id)
        assertEquals(listOf(takes[1]), session.gallery.takesFlow.value)
        // Trashing removes the take from the list and deletes its file.
        assertFalse(File(takes[0].url).exists())
    }

    @Test
    fun `a take that cannot be saved fails with its detail until dismissed`() {
        val rig = Rig()
        val session = rig.session
        // A plain file where the takes folder belongs makes writing fail.
        File(folder, "takes").writeText("a file where the takes folder belongs")
        session.setActivity(Activity.recording)
        session.record()
        // Stopping with no frames buffered fails before any write is tried.
        session.record()
        assertEquals(RecordingState.failed(ClipFailure.nothingBuffered), rig.awaitRecording { it is RecordingState.failed })
        // With frames buffered the write is tried and fails. The failure detail stays set until
        // dismiss clears it.
        rig.take(5)
        rig.awaitRecording { it == RecordingState.failed(ClipFailure.writeFailed) }
        assertNotNull(session.state.failureDetail)
        session.dismiss()
        assertEquals(RecordingState.idle, session.state.recording)
        assertNull(session.state.failureDetail)
    }

    @Test
    fun `a review opens and closes, and a take waiting for it is kept on save and dropped on close`() {
        val rig = Rig(reviewsTakes = true)
        val session = rig.session
        session.setActivity(Activity.recording)
        rig.take(10)
        // With reviewing on, a finished take opens in review unsaved and does not reach the
        // gallery yet.
        val waiting = rig.awaitRecording { it is RecordingState.reviewing } as RecordingState.reviewing
        assertEquals(ReviewSource.unsaved, waiting.subject.source)
        assertTrue(rig.gallery.takesFlow.value.isEmpty())
        session.savedReviewedClip()
        val saved = rig.awaitRecording { (it as? RecordingState.reviewing)?.review == ReviewState.saved } as RecordingState.reviewing
        val kept = rig.gallery.take(saved.takeID!!)!!
        assertEquals(TakeOrigin.recorded, kept.origin)
        // Closing the review after saving leaves the state as saved and deletes the unsaved review
        // file.
        session.dismissedReview()
        assertTrue(session.state.recording is RecordingState.saved)
        assertFalse(File(waiting.subject.url).exists())

        val subject = rig.gallery.subject(kept)!!
        // Reviewing a kept take starts idle and carries its id. Closing it returns to idle and
        // leaves the file.
        session.review(subject)
        assertEquals(RecordingState.reviewing(subject, ReviewState.idle, kept.id), session.state.recording)
        session.dismissedReview()
        assertEquals(RecordingState.idle, session.state.recording)
        assertTrue(File(kept.url).exists())

        rig.take(10)
        val dropped = rig.awaitRecording { it is RecordingState.reviewing } as RecordingState.reviewing
        // Closing an unsaved review drops the take, so the gallery still holds only the first
        // take.
        session.dismissedReview()
        assertEquals(RecordingState.idle, session.state.recording)
        assertFalse(File(dropped.subject.url).exists())
        assertEquals(1, rig.gallery.takesFlow.value.size)
    }

    @Test
    fun `auto-record keeps an automatic take around each shot`() {
        // The detector answers with whatever this variable holds; null until the test sets it.
        var shooting: Boolean? = null
        val rig = Rig(detector = { _, _ -> shooting })
        val session = rig.session
        session.setActivity(Activity.delayed)
        session.armAutoRecord(true)
        assertTrue(session.state.autoRecordArmed)
        rig.push(30)
        // A second of shooting frames starts an automatic take.
        shooting = true
        rig.push(30)
        assertTrue(session.state.recording.isRunning)
        shooting = false
        // One frame reported as not shooting ends the take, which is saved as automatic.
        rig.push(1)
        val saved = rig.awaitRecording { it is RecordingState.saved } as RecordingState.saved
        assertEquals(RecordSource.automatic, saved.source)
        assertTrue(session.state.savesInFlight.isEmpty())
        val takes = rig.gallery.takesFlow.value
        assertEquals(1, TakeGallery.automatic(takes).size)
        assertTrue(TakeGallery.recorded(takes).isEmpty())
        // Leaving the delayed activity disarms auto-record.
        session.setActivity(Activity.framing)
        assertFalse(session.state.autoRecordArmed)
    }

    @Test
    fun `the player steps and seeks to the right frame`() {
        val gallery = FileTakeGallery(folder, media)
        // Five frames 0.1 s apart, starting at 1 000 ns, so the take spans 0.5 s.
        val frames = List(5) { EncodedFrame(media.encode(shade(it)), 16, 9, 1_000L + it * 100_000_000L) }
        val take = gallery.write(TakeID(Uuid.random()), frames, ShortArray(0), 16_000, TakeOrigin.recorded, 0.5, 0.0, false)
        val player = DesktopClips(gallery, media).player(take.url)
        val info = runBlocking { withTimeout(20_000) { player.info.first { it != null } } }!!
        assertEquals(5, info.frames)
        assertEquals(TickSpan.seconds(0.5), info.span)
        player.step(1)
        assertEquals(1, player.position.value?.frame)
        // Frame 1 is reported at 100 000 ticks, measured from the first frame.
        assertEquals(Ticks(100_000L), player.position.value?.time)
        player.seek(Ticks(350_000L))
        // Seeking to 350 000 ticks lands on frame 3.
        assertEquals(3, player.position.value?.frame)
        player.step(5)
        // Steps are clamped to the frames that exist, 0 to 4.
        assertEquals(4, player.position.value?.frame)
        player.step(-10)
        assertEquals(0, player.position.value?.frame)
        player.setRate(8.0)
        player.playPause()
        // At 8× speed playback reaches the last frame and then stops on its own.
        runBlocking { withTimeout(20_000) { player.position.first { it?.frame == 4 } } }
        runBlocking { withTimeout(20_000) { player.isPlaying.first { !it } } }
        player.release()
    }
}
