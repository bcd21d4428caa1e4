package evvirel.videodelay.application

import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.KeyMoment
import evvirel.videodelay.domain.Pose
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.Ticks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File

/**
 * The analysis of the clip under review, run on [scope]: the pose of each frame by the pose [model], the key moments
 * of its shots from the poses and the sound, and the arrow speed from the sound for the setup in force. A clip longer
 * than [longest] seconds is not analysed.
 */
class TakeAnalysis(
    private val media: VideoMedia,
    private val model: PoseModel,
    private val scope: CoroutineScope,
    private val longest: Double = 30.0,
) : ReviewAnalysis {
    private val progress = MutableStateFlow<Double?>(null)
    private val moments = MutableStateFlow<List<KeyMoment>>(emptyList())
    private val tooLong = MutableStateFlow(false)
    private val nothing = MutableStateFlow(false)
    private val kept = MutableStateFlow(false)
    private val arrow = MutableStateFlow<ArrowSpeedReading>(ArrowSpeedReading.unavailable)

    override val progressFlow: StateFlow<Double?> = progress.asStateFlow()
    override val momentsFlow: StateFlow<List<KeyMoment>> = moments.asStateFlow()
    override val tooLongToAnalyseFlow: StateFlow<Boolean> = tooLong.asStateFlow()
    override val foundNothingFlow: StateFlow<Boolean> = nothing.asStateFlow()
    override val keptInGalleryFlow: StateFlow<Boolean> = kept.asStateFlow()
    override val arrowFlow: StateFlow<ArrowSpeedReading> = arrow.asStateFlow()

    private var running: Job? = null
    /** The frames' times (nanoseconds) and the poses found so far, one per frame. */
    @Volatile
    private var times = LongArray(0)
    @Volatile
    private var poses = arrayOfNulls<Pose>(0)
    /** The clicks heard in the clip (seconds), once analysed. */
    @Volatile
    private var onsets: List<Double>? = null
    @Volatile
    private var setup: ArrowSpeedSetup? = null

    @Synchronized
    override fun begin(subject: ReviewSubject, marksMoments: Boolean, setup: ArrowSpeedSetup?) {
        // Cancels any analysis still running and clears the last clip's state first, so a new
        // subject never shows the old one's poses or moments.
        end()
        this.setup = setup
        kept.value = subject.source is ReviewSource.gallery
        // Without marking moments, only the setup and the gallery flag are set, and progress stays
        // null.
        if (!marksMoments) return
        progress.value = 0.0
        // The coroutine's first update waits on this lock until `running` holds its job, so it
        // cannot be mistaken for a stale run.
        running = scope.launch(Dispatchers.Default) {
            // This run's identity: every update checks it against `running`, so a run cancelled or
            // replaced by a later begin writes nothing.
            val job = coroutineContext[Job]!!
            val video = media.open(File(subject.url))?.takeIf { it.times.isNotEmpty() }
            // The length spans the first to the last frame: frames 0 s to 31 s apart give 31 s,
            // over the 30 s default, so too long.
            val long = video != null && (video.times.last() - video.times.first()) / 1e9 > longest
            if (video == null || long) return@launch update(job) {
                progress.value = null
                if (long) tooLong.value = true else nothing.value = true
            }
            update(job) {
                // Both arrays are replaced in one locked step; pose() reads them unlocked and
                // checks that their sizes match.
                times = video.times
                poses = arrayOfNulls(video.times.size)
            }
            val facts = video.shotFacts(model) { i, pose ->
                job.ensureActive()
                update(job) {
                    poses[i] = pose
                    // Frame index 49 of 100 frames gives 0.5.
                    progress.value = (i + 1).toDouble() / video.times.size
                }
            }
            update(job) {
                onsets = facts.onsets
                moments.value = facts.moments
                // True when the analysis found no moments, even if clicks were heard.
                nothing.value = facts.moments.isEmpty()
                arrow.value = reading()
                progress.value = null
                // An unsaved take keeps its clicks and holds beside it, so the stats need not
                // analyse it again once it is kept.
                if (subject.source == ReviewSource.unsaved) TakeStats.keep(PropertiesFile(File(subject.url), TakeStats.SHOTS), facts)
            }
        }
    }

    @Synchronized
    override fun end() {
        running?.cancel()
        running = null
        times = LongArray(0)
        poses = arrayOfNulls(0)
        onsets = null
        progress.value = null
        moments.value = emptyList()
        tooLong.value = false
        nothing.value = false
        kept.value = false
        arrow.value = ArrowSpeedReading.unavailable
    }

    /** The pose of the last frame at or before [at], when found. */
    override fun pose(at: Ticks): Pose? {
        val times = times
        val poses = poses
        // A read between the two assignments in begin can see new times with old poses; the size
        // check answers null then.
        if (times.isEmpty() || poses.size != times.size) return null
        // A tick is a whole microsecond: a frame's time in ticks drops its last nanoseconds.
        val nanos = at.value * 1000 + 999 + times.first()
        var index = times.binarySearch(nanos)
        // A miss gives -(insertion point) - 1; this turns it into the frame before, or -1 before
        // the first frame, which getOrNull answers with null.
        if (index < 0) index = -index - 2
        return poses.getOrNull(index)
    }

    /**
     * Null until the sound is analysed; it never changes the chip.
     */
    override fun preview(setup: ArrowSpeedSetup): ArrowSoundResult? = onsets?.let { ShotRules.measure(it, setup) }

    @Synchronized
    override fun measure(setup: ArrowSpeedSetup) {
        this.setup = setup
        // Before the clicks are known the setup is only stored; the analysis' last update reads
        // it.
        if (onsets != null) arrow.value = reading()
    }

    /** The chip's state: none without moments, a setup to ask for, or the sound's measure for the setup. */
    private fun reading(): ArrowSpeedReading {
        val heard = onsets
        // Unavailable without moments, whatever clicks were heard.
        if (heard == null || moments.value.isEmpty()) return ArrowSpeedReading.unavailable
        val setup = setup ?: return ArrowSpeedReading.needsSetup
        return when (val result = ShotRules.measure(heard, setup)) {
            is ArrowSoundResult.measured -> ArrowSpeedReading.measured(result.flight)
            is ArrowSoundResult.abstained -> ArrowSpeedReading.abstained(result.reason)
        }
    }

    /** Applies [change] while [job] is still the analysis running. */
    @Synchronized
    private fun update(job: Job, change: () -> Unit) {
        // Identity, not equality: only the job begin stored may change the state.
        if (running === job) change()
    }
}

/** What the analysis of a take finds: the clicks heard in its sound (seconds from the first frame), its key moments. */
internal class ShotFacts(val onsets: List<Double>, val moments: List<KeyMoment>)

/**
 * Finds the pose of each frame in turn with [model], telling each to [found], then the clicks (seconds from the first
 * frame) and the key moments.
 */
internal fun StoredVideo.shotFacts(model: PoseModel, found: (Int, Pose?) -> Unit = { _, _ -> }): ShotFacts {
    val seconds = times.map { (it - times.first()) / 1e9 }
    // Poses come in frame order, each told to found before the next frame is read; a frame that
    // cannot be read gives a null pose.
    val poses = times.indices.map { i -> frame(i)?.let(model::pose).also { found(i, it) } }
    // Each frame brings the sound since the frame before, so the sound ends with the last frame's span: where it is
    // longer than the frames, it started that much before the first one.
    val sound = sound()
    // The last time covers size - 1 gaps; scaling adds one more. 31 frames with the last at 1.0 s
    // give 31/30 ≈ 1.033 s. One frame gives 0.
    val span = if (times.size > 1) seconds.last() * times.size / (times.size - 1) else 0.0
    // 19,200 samples at 16,000 a second are 1.2 s; against a 1.033 s span the lead is about 0.167
    // s, and every click moves that much earlier. A shorter sound makes it negative and moves them
    // later.
    val lead = sound.size.toDouble() / soundRate - span
    val onsets = ShotRules.onsets(sound, soundRate).map { it - lead }
    // The frame's aspect ratio, width over height.
    return ShotFacts(onsets, ShotRules.moments(seconds, poses, width.toDouble() / height, onsets))
}
