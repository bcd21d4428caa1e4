package evvirel.videodelay.application

import evvirel.videodelay.domain.ArrowSoundAbstention
import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.Flight
import evvirel.videodelay.domain.Joint
import evvirel.videodelay.domain.KeyMoment
import evvirel.videodelay.domain.KeyMomentKind
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Pose
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.Ticks
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max

/**
 * The rules of a shot, read from the poses and the sound of a take: when a bow arm is up, the key moments, the
 * clicks heard, and the arrow's speed from the release and impact clicks. Lengths are in torso lengths (neck to
 * the middle of the hips), so they hold at any size; [aspect] is the picture's width over its height.
 */
internal object ShotRules {
    /** Whether [pose] holds a bow arm up: a wrist far out to the side of its shoulder, more than below it. */
    fun isRaised(pose: Pose, aspect: Double): Boolean {
        // A pose with no measurable torso never counts as raised.
        val torso = torso(pose, aspect) ?: return false
        return ARMS.any { (shoulder, wrist) ->
            val s = pose.joints[shoulder]
            val w = pose.joints[wrist]
            // x is scaled by the aspect to match y's units. With aspect 1.78 and a torso of 0.3, a
            // wrist 0.2 out and 0.1 below gives 0.356 > 0.15, so it is raised.
            s != null && w != null && abs(w.x - s.x) * aspect > max(abs(w.y - s.y), torso * REACH)
        }
    }

    /** How far apart the wrists are, in torso lengths: it grows as the bow is drawn. */
    fun drawLength(pose: Pose, aspect: Double): Double? {
        val torso = torso(pose, aspect) ?: return null
        val a = pose.joints[Joint.leftWrist] ?: return null
        val b = pose.joints[Joint.rightWrist] ?: return null
        return hypot((a.x - b.x) * aspect, a.y - b.y) / torso
    }

    /** From the neck, or the middle of the shoulders when a hand hides it, to the middle of the hips. */
    private fun torso(pose: Pose, aspect: Double): Double? {
        val shoulders = listOfNotNull(pose.joints[Joint.leftShoulder], pose.joints[Joint.rightShoulder])
        val neck = pose.joints[Joint.neck]
            ?: if (shoulders.size == 2) NormalizedPoint(shoulders.sumOf { it.x } / 2, shoulders.sumOf { it.y } / 2) else return null
        // One hip is enough.
        val hips = listOfNotNull(pose.joints[Joint.leftHip], pose.joints[Joint.rightHip]).ifEmpty { return null }
        val length = hypot((hips.sumOf { it.x } / hips.size - neck.x) * aspect, hips.sumOf { it.y } / hips.size - neck.y)
        // A zero length gives null, so callers never divide by it.
        return length.takeIf { it > 0 }
    }

    /**
     * The key moments of the shots in a take, in time order, from the [poses] of its frames at [times] (seconds)
     * and the [onsets] of its sound (seconds): each run of frames with a bow arm up for long enough is a shot. Its
     * setup is the arm coming up; its anchor the draw reaching its full length; its release the first click heard
     * from the anchor on (confirmed), or else the draw giving way (provisional); its impact the next click heard.
     */
    fun moments(times: List<Double>, poses: List<Pose?>, aspect: Double, onsets: List<Double>): List<KeyMoment> {
        val out = mutableListOf<KeyMoment>()
        var first = 0
        while (first < times.size) {
            // A frame with no pose ends a run just like a lowered arm.
            if (poses[first]?.let { isRaised(it, aspect) } != true) {
                first++
                continue
            }
            var last = first
            while (last + 1 < times.size && poses[last + 1]?.let { isRaised(it, aspect) } == true) last++
            if (times[last] - times[first] >= MIN_RAISE) out += shot(times, poses, aspect, onsets, first, last)
            first = last + 1
        }
        return out
    }

    private fun shot(times: List<Double>, poses: List<Pose?>, aspect: Double, onsets: List<Double>, first: Int, last: Int): List<KeyMoment> {
        val out = mutableListOf(KeyMoment(ticks(times[first]), KeyMomentKind.setup, true))
        val lengths = (first..last).map { poses[it]?.let { pose -> drawLength(pose, aspect) } }
        val full = lengths.filterNotNull().maxOrNull()
        // When the first frame has no draw length, the rise is measured as 0, so there is no
        // anchor.
        val drawn = full != null && full - (lengths.first() ?: full) >= RISE
        // With a full draw of 1.20, the anchor is the first frame at 1.18 or more.
        val anchor = if (drawn) lengths.indexOfFirst { it != null && it >= full!! - BAND }.takeIf { it >= 0 }?.plus(first) else null
        anchor?.let { out += KeyMoment(ticks(times[it]), KeyMomentKind.anchor, true) }
        val from = times[anchor ?: first]
        // Takes the earliest click only because onsets are in ascending order, as onsets returns
        // them.
        val heard = onsets.firstOrNull { it >= from && it <= times[last] }
        val release = heard ?: anchor?.let {
            (it..last).firstOrNull { i -> lengths[i - first]?.let { length -> length < full!! - BAND } == true }?.let { i -> times[i] }
        }
        // Without a release, the shot keeps only its setup and anchor.
        release ?: return out
        out += KeyMoment(ticks(release), KeyMomentKind.release, heard != null)
        // The impact may fall after the run ends, within MAX_GAP of the release.
        onsets.firstOrNull { it > release && it - release <= MAX_GAP }?.let { out += KeyMoment(ticks(it), KeyMomentKind.impact, true) }
        return out
    }

    /**
     * Times count from the start of the take.
     */
    private fun ticks(seconds: Double) = Ticks(0) + TickSpan.seconds(seconds)

    /**
     * The instants (seconds) where a click starts in [samples] (16-bit mono, [rate] a second): a sample louder than
     * the noise many times over, after a quiet moment. Silence has none.
     */
    fun onsets(samples: ShortArray, rate: Int): List<Double> {
        if (samples.isEmpty() || rate <= 0) return emptyList()
        val levels = IntArray(samples.size) { abs(samples[it].toInt()) }
        // The median level, or the upper middle one for an even count.
        val noise = levels.copyOf().apply { sort() }[levels.size / 2]
        // A noise of 300 makes a click 3000; a noise of 100 still needs MIN_LOUD, 2000.
        val loud = max(MIN_LOUD, noise * ABOVE_NOISE)
        // At 48,000 samples a second, this is 2,400 samples.
        val quiet = (QUIET * rate).toInt()
        val out = mutableListOf<Double>()
        // Starts far enough back that a click on the first sample still counts.
        var lastLoud = -quiet - 1
        for ((i, level) in levels.withIndex()) {
            if (level < loud) continue
            // lastLoud moves with every loud sample, so one long click gives a single onset.
            if (i - lastLoud > quiet) out += i.toDouble() / rate
            lastLoud = i
        }
        return out
    }

    /**
     * The arrow's speed from the [onsets] of a take's sound and the [setup]: each click followed by a single
     * other click within [MAX_GAP] is a release and its impact; a coherent, plausible median of their speeds is
     * measured, else the reason why not.
     */
    fun measure(onsets: List<Double>, setup: ArrowSpeedSetup): ArrowSoundResult {
        val pairs = mutableListOf<Double>()
        var i = 0
        while (i < onsets.size) {
            // Onsets [0, 0.4, 2.0] pair 0 with 0.4, skip to 2.0, and find nothing after it.
            val after = onsets.drop(i + 1).takeWhile { it - onsets[i] <= MAX_GAP }
            // More than one click within the gap makes the pairing uncertain, so the whole take
            // abstains.
            if (after.size > 1) return ArrowSoundResult.abstained(ArrowSoundAbstention.ambiguous)
            if (after.size == 1) {
                pairs += after[0] - onsets[i]
                // Skips the impact so it is not taken as the next release.
                i += 2
            } else i++
        }
        if (pairs.isEmpty()) return ArrowSoundResult.abstained(ArrowSoundAbstention.noPair)
        // A single flight the setup cannot turn into a speed abstains for the whole take.
        val speeds = pairs.map { setup.kmh(it) ?: return ArrowSoundResult.abstained(ArrowSoundAbstention.negativeFlight) }
        // The upper middle speed for an even count.
        val median = speeds.sorted()[speeds.size / 2]
        return when {
            // With a median of 200, every speed must lie within 180 to 220.
            speeds.any { abs(it - median) > median * SPREAD } -> ArrowSoundResult.abstained(ArrowSoundAbstention.incoherent(median))
            median < MIN_KMH || median > MAX_KMH -> ArrowSoundResult.abstained(ArrowSoundAbstention.implausible(median))
            else -> ArrowSoundResult.measured(Flight(median))
        }
    }

    private val ARMS = listOf(Joint.leftShoulder to Joint.leftWrist, Joint.rightShoulder to Joint.rightWrist)

    /** A raised wrist stands at least this far out from its shoulder. */
    private const val REACH = 0.5
    /** A bow arm up for less than this (seconds) is no shot. */
    private const val MIN_RAISE = 0.5
    /** The draw grows by at least this much from the setup to the anchor. */
    private const val RISE = 0.1
    /** The draw at anchor stays within this of its full length until the release. */
    private const val BAND = 0.02
    /** The longest gap (seconds) between hearing a release and its impact. */
    const val MAX_GAP = 1.5
    /** A click is at least this loud, and this many times louder than the noise. */
    private const val MIN_LOUD = 2000
    private const val ABOVE_NOISE = 10
    /** Seconds of quiet that part two clicks. */
    private const val QUIET = 0.05
    /** The speeds of a take's shots stay within this share of their median. */
    private const val SPREAD = 0.1
    /** The speeds (km/h) an arrow can fly at. */
    private const val MIN_KMH = 100.0
    private const val MAX_KMH = 450.0
}
