/*
 * Integration tests for take analysis, the live skeleton and shot statistics. They run against
 * stub media, a marker-based pose model and a synthetic scene whose shot times are known. Each
 * test writes clips into a temporary folder and starts the work on a shared background scope. It
 * then waits on the StateFlows through `until`, which gives up after 60 s. After each test the
 * scope is cancelled and joined, so no analysis is still writing when the temporary folder is
 * removed.
 */
package evvirel.videodelay.application.analysis

import evvirel.videodelay.application.ArrowSpeedReading
import evvirel.videodelay.application.EncodedFrame
import evvirel.videodelay.application.FileSettingsStore
import evvirel.videodelay.application.FileTakeGallery
import evvirel.videodelay.application.LiveSkeleton
import evvirel.videodelay.application.TakeAnalysis
import evvirel.videodelay.application.TakeStats
import evvirel.videodelay.domain.ArrowSoundAbstention
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.Joint
import evvirel.videodelay.domain.KeyMomentKind
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.TakeID
import evvirel.videodelay.domain.TakeOrigin
import evvirel.videodelay.domain.Ticks
import evvirel.videodelay.stubs.FrameSequenceMedia
import evvirel.videodelay.stubs.MarkerPoseModel
import evvirel.videodelay.stubs.SyntheticScene
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.image.BufferedImage
import java.io.File
import java.util.Collections
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Needed for Uuid.random in the statistics test.
 */
@OptIn(ExperimentalUuidApi::class)
class AnalysisTest {
    @TempDir
    lateinit var folder: File

    private val media = FrameSequenceMedia()
    private val model = MarkerPoseModel()
    /**
     * With a SupervisorJob, one analysis failing does not cancel the others started on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * One arrow-speed setup shared by the tests; only its distance is overridden, in the preview
     * check.
     */
    private val setup = ArrowSpeedSetup(18.0, 0.6, 2.0, null, 22.0)

    /** Waits for the analyses to stop writing before the folder goes. */
    @AfterEach
    fun stop() = runBlocking { scope.coroutineContext.job.cancelAndJoin() }

    /**
     * A 640×360 frame of the synthetic scene at scene time t.
     */
    private fun picture(t: Double) = SyntheticScene.picture(t, 640, 360, false, 1.0)

    /** The scene filmed at 10 frames a second from [from] to [until] seconds. */
    private fun frames(from: Double, until: Double) = (0..((until - from) * 10).toInt()).map {
        EncodedFrame(media.encode(picture(from + it / 10.0)), 640, 360, it * 100_000_000L)
    }

    /** The sound of those frames, each bringing the sound until the next. */
    private fun sound(from: Double, until: Double, silent: Boolean = false) = ((until - from + 0.1) * 16_000).toInt().let {
        // Holds (until − from + 0.1) × 16 000 samples. The extra 0.1 s covers the last frame up to
        // where the next frame would be. A silent track is all zeros of the same length.
        if (silent) ShortArray(it) else SyntheticScene.sound(from, it, 16_000)
    }

    /**
     * Suspends until the flow holds a value that passes the test, and returns that value.
     */
    private suspend fun <T> StateFlow<T>.until(test: (T) -> Boolean): T = withTimeout(60_000) { first(test) }

    @Test
    fun aTakeShowsProgressThenMomentsPosesAndArrowSpeed() = runBlocking {
        val frames = frames(1.0, 5.6)
        val take = File(folder, "take").also { media.write(it, frames, sound(1.0, 5.6), 16_000) }
        val silent = File(folder, "silent").also { media.write(it, frames, sound(1.0, 5.6, silent = true), 16_000) }
        val analysis = TakeAnalysis(media, model, scope)
        // A synchronised list, because the collector appends from another thread while the test
        // thread reads it afterwards.
        val seen = Collections.synchronizedList(mutableListOf<Double?>())
        val watching = launch(Dispatchers.Default) { analysis.progressFlow.collect { seen += it } }
        analysis.begin(ReviewSubject(take.path, ReviewSource.unsaved), marksMoments = true, setup = null)
        // A null progress marks the end of the analysis, so the wait ends only after at least one
        // real value.
        analysis.progressFlow.until { it == null }
        watching.cancel()
        assertTrue(seen.any { it != null && it > 0 && it < 1 })
        val moments = analysis.momentsFlow.value
        assertEquals(KeyMomentKind.entries, moments.map { it.kind })
        // Ticks count microseconds, so dividing by 1e6 gives clip seconds. The clip starts at
        // scene time 1.0, which is why release is expected at RELEASE − 1.0.
        assertEquals(SyntheticScene.RELEASE - 1.0, moments[2].at.value / 1e6, 0.01)
        // Clip time 3.2 s (Ticks 3_200_000) is scene time 4.2. The scene's seventh joint is
        // compared with the left wrist the analysis found there.
        val (x, y) = SyntheticScene.joints(4.2)[6]
        val wrist = analysis.pose(Ticks(3_200_000))!!.joints.getValue(Joint.leftWrist)
        assertEquals(x, wrist.x, 0.01)
        assertEquals(y, wrist.y, 0.01)
        // Begun with a null setup, so the speed waits for a setup instead of measuring.
        assertEquals(ArrowSpeedReading.needsSetup, analysis.arrowFlow.value)
        // Saving a setup measures; a preview at another distance moves the speed and changes nothing.
        analysis.measure(setup)
        val kmh = (analysis.arrowFlow.value as ArrowSpeedReading.measured).flight.kmh
        assertEquals(setup.kmh(SyntheticScene.IMPACT_HEARD - SyntheticScene.RELEASE)!!, kmh, 1.0)
        // At 25 m instead of the saved distance, the same flight time yields more than 50 km/h
        // extra. The stored reading stays unchanged.
        assertTrue(analysis.preview(setup.copy(distance = 25.0))!!.flight!!.kmh > kmh + 50)
        assertEquals(kmh, (analysis.arrowFlow.value as ArrowSpeedReading.measured).flight.kmh)
        // On silence the moments come from the poses alone and the speed abstains.
        analysis.begin(ReviewSubject(silent.path, ReviewSource.unsaved), marksMoments = true, setup = setup)
        analysis.momentsFlow.until { it.isNotEmpty() }
        // Skips the transient unavailable value and expects an abstention, because the silent
        // track has no release and impact pair.
        assertEquals(ArrowSpeedReading.abstained(ArrowSoundAbstention.noPair), analysis.arrowFlow.until { it != ArrowSpeedReading.unavailable })
        analysis.end()
        // Once the analysis has ended it answers no poses.
        assertNull(analysis.pose(Ticks(3_000_000)))
    }

    @Test
    fun aTooLongClipOrABareOneIsNotAnalysed() = runBlocking {
        // Three black frames one second apart, so the clip spans 2 s and has no sound.
        val still = (0..2).map { EncodedFrame(media.encode(BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB)), 64, 36, it * 1_000_000_000L) }
        val take = File(folder, "still").also { media.write(it, still, ShortArray(0), 16_000) }
        // A limit of one second makes the 2 s clip too long, so it is flagged and not analysed.
        val analysis = TakeAnalysis(media, model, scope, longest = 1.0)
        analysis.begin(ReviewSubject(take.path, ReviewSource.unsaved), marksMoments = true, setup = setup)
        analysis.tooLongToAnalyseFlow.until { it }
        // With the default limit the same clip is analysed, but the blank frames contain no
        // figure, so it reports nothing found and no speed.
        val roomy = TakeAnalysis(media, model, scope)
        roomy.begin(ReviewSubject(take.path, ReviewSource.unsaved), marksMoments = true, setup = setup)
        roomy.foundNothingFlow.until { it }
        assertEquals(ArrowSpeedReading.unavailable, roomy.arrowFlow.value)
    }

    @Test
    fun autoRecordSeesAShotAndTheSkeletonIsDrawn() = runBlocking {
        val pictures = MutableStateFlow<BufferedImage?>(null)
        val skeleton = LiveSkeleton(model, scope) { pictures }
        // Detection takes the picture and a timestamp in nanoseconds.
        fun at(t: Double) = skeleton.detect(picture(t), (t * 1e9).toLong())
        // Before detection is switched on, detect answers null rather than false.
        assertNull(at(3.3))
        skeleton.setDetecting(true)
        // The synthetic figure reads as shooting at 3.0, 5.2 and 6.4 s, and as not shooting at 0.5
        // and 7.9 s.
        assertEquals(listOf(false, true, true, true, false), listOf(0.5, 3.0, 5.2, 6.4, 7.9).map(::at))
        // A blank picture has no figure, so the answer is null, not false.
        assertNull(skeleton.detect(BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), 0))
        skeleton.setDrawing(true)
        // Drawing reads from the pictures flow handed to the skeleton, not from detect calls.
        pictures.value = picture(4.2)
        val head = skeleton.poseFlow.until { it != null }!!.joints.getValue(Joint.head)
        assertEquals(SyntheticScene.joints(4.2)[0].second, head.y, 0.01)
        // Suspending clears the drawn pose and stops detection answering.
        skeleton.suspend()
        assertNull(skeleton.poseFlow.value)
        assertNull(at(4.2))
    }

    @Test
    fun statsGatherTheMeasuredShotsByDay() = runBlocking {
        // Settings and gallery share one data folder.
        val settings = FileSettingsStore(File(folder, "data"))
        val gallery = FileTakeGallery(File(folder, "data"), media)
        val frames = frames(2.8, 5.6)
        // Two identical takes stored under two different day values.
        for (day in listOf(1_000_000.0, 1_100_000.0)) {
            gallery.write(TakeID(Uuid.random()), frames, sound(2.8, 5.6), 16_000, TakeOrigin.automatic, 2.8, day, unsaved = false)
        }
        // The stats object is not kept; its results appear on the gallery's statsFlow.
        TakeStats(gallery, media, model, settings, scope)
        val holdsOnly = gallery.statsFlow.until { it != null }!!
        // Without an arrow setup no speeds are measured, but each take still yields a hold.
        assertEquals(emptyList(), holdsOnly.speeds)
        assertEquals(2, holdsOnly.holds.size)
        assertEquals(SyntheticScene.RELEASE - SyntheticScene.ANCHOR - 0.8, holdsOnly.holds[0].average, 0.25)
        // Saving a setup causes the speeds to be gathered; the test waits until they appear.
        settings.update { copy(arrowSpeed = setup) }
        val stats = gallery.statsFlow.until { it?.speeds?.isNotEmpty() == true }!!
        assertEquals(2, stats.speeds.size)
        assertEquals(setup.kmh(SyntheticScene.IMPACT_HEARD - SyntheticScene.RELEASE)!!, stats.best!!, 1.0)
        // Both takes are the same shot, so the change across days is zero.
        assertEquals(0.0, stats.change!!, 0.01)
    }
}
