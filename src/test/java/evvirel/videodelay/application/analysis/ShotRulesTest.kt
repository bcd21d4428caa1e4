/*
 * Unit tests for ShotRules: finding sound onsets, turning a list of onsets into a speed or a
 * reason to abstain, and placing the key moments of a shot from poses and heard times. All
 * expected times come from the synthetic scene's constants, so each check is a tolerance around a
 * known value.
 */
package evvirel.videodelay.application.analysis

import evvirel.videodelay.application.ShotRules
import evvirel.videodelay.domain.ArrowSoundAbstention
import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.Joint
import evvirel.videodelay.domain.KeyMomentKind
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Pose
import evvirel.videodelay.stubs.SyntheticScene
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ShotRulesTest {
    /**
     * The same setup as the analysis tests; only its distance is changed below.
     */
    private val setup = ArrowSpeedSetup(18.0, 0.6, 2.0, null, 22.0)

    private fun abstained(reason: ArrowSoundAbstention) = ArrowSoundResult.abstained(reason)

    @Test
    fun onsetsAreTheClicksAboveTheNoise() {
        val rate = 16_000
        // Two seconds of sound starting at scene time 4.0, so onsets are expected at the scene
        // times minus 4.0.
        val sound = SyntheticScene.sound(4.0, 2 * rate, rate)
        val onsets = ShotRules.onsets(sound, rate)
        assertEquals(2, onsets.size)
        assertEquals(SyntheticScene.RELEASE - 4.0, onsets[0], 0.002)
        assertEquals(SyntheticScene.IMPACT_HEARD - 4.0, onsets[1], 0.002)
        // Neither silence nor the scene's first second contains a click.
        assertEquals(emptyList(), ShotRules.onsets(ShortArray(rate), rate))
        assertEquals(emptyList(), ShotRules.onsets(SyntheticScene.sound(0.0, rate, rate), rate))
    }

    @Test
    fun measureGivesTheSpeedOrTheReason() {
        // The flight time between the release and the heard impact.
        val gap = SyntheticScene.IMPACT_HEARD - SyntheticScene.RELEASE
        val speed = (ShotRules.measure(listOf(5.0, 5.0 + gap), setup) as ArrowSoundResult.measured).flight.kmh
        assertEquals(setup.kmh(gap)!!, speed, 1e-9)
        // Same gap over 30 m must give a higher speed.
        val farther = ShotRules.measure(listOf(5.0, 5.0 + gap), setup.copy(distance = 30.0)).flight!!.kmh
        assertTrue(farther > speed)
        // A lone onset, or two onsets 2 s apart, gives no usable pair.
        assertEquals(abstained(ArrowSoundAbstention.noPair), ShotRules.measure(listOf(5.0), setup))
        assertEquals(abstained(ArrowSoundAbstention.noPair), ShotRules.measure(listOf(1.0, 3.0), setup))
        // Three onsets 0.2 s apart are ambiguous. A gap of 0.02 s is too short to leave any flight
        // time, and 1.4 s is too slow to be plausible.
        assertEquals(abstained(ArrowSoundAbstention.ambiguous), ShotRules.measure(listOf(5.0, 5.2, 5.4), setup))
        assertEquals(abstained(ArrowSoundAbstention.negativeFlight), ShotRules.measure(listOf(5.0, 5.02), setup))
        val slow = ShotRules.measure(listOf(5.0, 6.4), setup) as ArrowSoundResult.abstained
        assertTrue(slow.reason is ArrowSoundAbstention.implausible)
        val mixed = ShotRules.measure(listOf(5.0, 5.0 + gap, 13.0, 13.5), setup) as ArrowSoundResult.abstained
        // Two pairs whose speeds disagree are incoherent; the reason carries the first pair's
        // speed.
        assertEquals(ArrowSoundAbstention.incoherent(speed), mixed.reason)
    }

    /** The scene's figure at [t], as the pose model would find it. */
    private fun pose(t: Double) = Pose(
        SyntheticScene.markers.zip(SyntheticScene.joints(t)).associate { (m, p) -> Joint.valueOf(m.first) to NormalizedPoint(p.first, p.second) },
    )

    @Test
    fun momentsOfAShotComeInOrder() {
        // 80 samples, 0.1 s apart, covering 0 to 7.9 s.
        val times = (0 until 80).map { it / 10.0 }
        val poses = times.map(::pose)
        val heard = ShotRules.moments(times, poses, 16.0 / 9, listOf(SyntheticScene.RELEASE, SyntheticScene.IMPACT_HEARD))
        assertEquals(KeyMomentKind.entries, heard.map { it.kind })
        assertTrue(heard.zipWithNext().all { (a, b) -> a.at < b.at })
        // The anchor is expected about 0.8 s after the scene's own ANCHOR constant, within 0.25 s.
        assertEquals(SyntheticScene.ANCHOR + 0.8, heard[1].at.value / 1e6, 0.25)
        assertTrue(heard[2].isConfirmed)
        // Without a sound the release comes from the draw giving way, unconfirmed, and there is no impact.
        val silent = ShotRules.moments(times, poses, 16.0 / 9, emptyList())
        assertEquals(listOf(KeyMomentKind.setup, KeyMomentKind.anchor, KeyMomentKind.release), silent.map { it.kind })
        assertEquals(SyntheticScene.RELEASE, silent[2].at.value / 1e6, 0.15)
        assertTrue(!silent[2].isConfirmed)
        // A figure that never raises the bow shoots nothing.
        assertEquals(emptyList(), ShotRules.moments(times.take(10), poses.take(10), 16.0 / 9, listOf(0.5)))
    }
}
