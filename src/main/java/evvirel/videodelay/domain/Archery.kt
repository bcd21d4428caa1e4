package evvirel.videodelay.domain

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * Where the phone, the archer and the target stand, for timing an arrow by sound: the phone hears
 * the release, then the impact, and the gap less the sound's travel gives the flight.
 *
 * Lengths are in metres, the temperature in °C (it sets the speed of sound).
 */
data class ArrowSpeedSetup(
    /** From the archer to the target. */
    val distance: Double,
    /** How far the arrow's point sticks out ahead of the bow at full draw. */
    val pointAhead: Double,
    val phoneToArcher: Double,
    /** null = unset: the phone is taken to stand beside the archer ([phoneToTarget]). */
    val phoneToTargetOverride: Double?,
    val temperatureCelsius: Double,
) {
    /** The fields a shooter enters, each with the uncertainty it is typically entered with. */
    enum class Input {
        distance, pointAhead, phoneToArcher, phoneToTarget, temperature;

        /** The uncertainty of the input, in its stored unit (metres; °C for the temperature). */
        val slip: Double
            get() = when (this) {
                // Each slip is in the input's own unit: metres, and degrees for the temperature.
                distance -> 0.25
                pointAhead -> 0.02
                phoneToArcher -> 0.5
                phoneToTarget -> 1.0
                temperature -> 5.0
            }
    }

    /** The phone's distance to the target: the override, or beside the archer, square to the shooting line. */
    val phoneToTarget: Double
        get() = phoneToTargetOverride ?: hypot(distance, phoneToArcher)

    /** Speed of sound in air at the temperature, m/s. */
    private val soundSpeed: Double
        get() = 331.3 * sqrt(1 + temperatureCelsius / 273.15)

    /** The path the arrow flies: the distance less the point already ahead of the bow. */
    private val path: Double
        get() = distance - pointAhead

    /**
     * Whether the places can stand together: a positive path, and a phone-to-target distance that
     * the phone, archer and target triangle allows (within that input's slip).
     */
    val isPlausible: Boolean
        get() = path > 0 && phoneToArcher >= 0 && phoneToTarget > 0 &&
            phoneToTarget <= distance + phoneToArcher + Input.phoneToTarget.slip &&
            phoneToTarget >= abs(distance - phoneToArcher) - Input.phoneToTarget.slip

    /** Whether the target is too far from the phone for its impact to be heard clearly. */
    val isFarForSound: Boolean
        get() = phoneToTarget > FAR_FOR_SOUND

    /**
     * The arrow's speed in km/h for [heardGap] seconds between hearing the release and the impact,
     * or null when the sound's travel leaves no positive flight time.
     */
    fun kmh(heardGap: Double): Double? {
        // The release reaches the phone after phoneToArcher / c, and the impact after the flight
        // plus phoneToTarget / c. The heard gap is therefore the flight plus their difference over
        // c. For example, distance 18, phone 3 m to the side: phoneToTarget = 18.25 m. At 20 °C
        // the speed of sound is 343.2 m/s, so the extra travel is 15.25 / 343.2 = 0.0444 s, and a
        // gap of 0.3444 s leaves a flight of 0.3 s.
        val flight = heardGap - (phoneToTarget - phoneToArcher) / soundSpeed
        // m/s × 3.6 = km/h. With a 0.5 m pointAhead the path is 17.5 m, and a 0.3 s flight gives
        // 58.3 m/s, or 210 km/h.
        return if (flight > 0) path / flight * 3.6 else null
    }

    /** The km/h uncertainty that [input]'s slip causes on a speed of [kmh]: the worse of either side. */
    fun cost(input: Input, kmh: Double): Double {
        // A speed of zero or less has no gap to invert, so it costs nothing.
        if (kmh <= 0) return 0.0
        // The heard gap is recovered by inverting kmh, then fed back through the nudged setup.
        val gap = path / (kmh / 3.6) + (phoneToTarget - phoneToArcher) / soundSpeed
        // Both sides are tried because the error is not symmetric. A nudge that leaves no positive
        // flight counts as an infinite uncertainty.
        return listOf(1.0, -1.0).maxOf { side ->
            val moved = nudged(input, side * input.slip).kmh(gap)
            if (moved == null) Double.POSITIVE_INFINITY else abs(moved - kmh)
        }
    }

    private fun nudged(input: Input, by: Double): ArrowSpeedSetup = when (input) {
        Input.distance -> copy(distance = distance + by)
        Input.pointAhead -> copy(pointAhead = pointAhead + by)
        Input.phoneToArcher -> copy(phoneToArcher = phoneToArcher + by)
        // This sets the override from the current value, even a derived one, so the nudged setup
        // no longer follows distance and phoneToArcher.
        Input.phoneToTarget -> copy(phoneToTargetOverride = phoneToTarget + by)
        Input.temperature -> copy(temperatureCelsius = temperatureCelsius + by)
    }

    private companion object {
        /** Metres from the phone to the target beyond which the impact is too faint to time. */
        const val FAR_FOR_SOUND = 70.0
    }
}

/** An arrow's measured flight. */
data class Flight(val kmh: Double)

/** What the sound of a take gives for a setup: a flight, or why there is none. */
sealed interface ArrowSoundResult {
    /**
     * Only measured overrides flight; abstained keeps the default null.
     */
    data class measured(override val flight: Flight) : ArrowSoundResult

    data class abstained(val reason: ArrowSoundAbstention) : ArrowSoundResult

    /** The measured flight, null when abstained. */
    val flight: Flight?
        get() = null
}

/** Why no arrow speed is given. */
sealed interface ArrowSoundAbstention {
    /** A speed was found, but no arrow flies at [kmh]. */
    data class implausible(val kmh: Double) : ArrowSoundAbstention

    /** The shots disagree too much around their [median] km/h. */
    data class incoherent(val median: Double) : ArrowSoundAbstention

    /** More than one pair of sounds could be the release and the impact. */
    data object ambiguous : ArrowSoundAbstention

    /** The sound's travel is longer than the gap heard: the setup cannot be right. */
    data object negativeFlight : ArrowSoundAbstention

    /** No release and impact pair was heard. */
    data object noPair : ArrowSoundAbstention
}

/** The archery figures of the kept takes, day by day, oldest first. */
data class ArcheryStats(
    val speeds: List<Speed>,
    val holds: List<HoldSession>,
) {
    /** The speeds measured on one [day] (its start, epoch seconds), km/h. */
    data class Speed(val day: Double, val average: Double, val slowest: Double, val fastest: Double, val count: Long)

    /** The holds of one session on [day] (its start, epoch seconds), seconds. */
    data class HoldSession(val day: Double, val average: Double, val shortest: Double, val longest: Double)

    /** The fastest arrow of all. */
    val best: Double?
        get() = speeds.maxOfOrNull { it.fastest }

    /** The average speed of every arrow before the latest day; null with a single day. */
    val usual: Double?
        get() {
            // The latest day is left out, so change compares it with the days before it. Days are
            // weighted by their arrow count. For example, 2 arrows averaging 200 and 1 averaging
            // 230 give (400 + 230) / 3 = 210.
            val before = speeds.dropLast(1)
            val count = before.sumOf { it.count }
            return if (count > 0) before.sumOf { it.average * it.count } / count else null
        }

    /** How much faster (km/h; negative: slower) the latest day went than [usual]. */
    val change: Double?
        get() = usual?.let { speeds.last().average - it }

    companion object {
        /**
         * The stats of arrow speeds (km/h) and holds (seconds) grouped by day start; null when
         * there is neither.
         */
        fun of(speeds: Map<Double, List<Double>>, holds: Map<Double, List<Double>>): ArcheryStats? {
            // Days with no values are dropped, so average, min and max never see an empty list.
            // The sorted map puts days oldest first, which usual and change rely on.
            val days = speeds.filterValues { it.isNotEmpty() }.toSortedMap().map { (day, kmh) ->
                Speed(day, kmh.average(), kmh.min(), kmh.max(), kmh.size.toLong())
            }
            val sessions = holds.filterValues { it.isNotEmpty() }.toSortedMap().map { (day, seconds) ->
                HoldSession(day, seconds.average(), seconds.min(), seconds.max())
            }
            // The result is null only when both speeds and holds are empty; either one alone still
            // gives stats.
            return if (days.isEmpty() && sessions.isEmpty()) null else ArcheryStats(days, sessions)
        }
    }
}
