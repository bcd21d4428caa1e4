package evvirel.videodelay.application

import evvirel.videodelay.domain.ArrowSoundAbstention
import evvirel.videodelay.domain.Flight

/** The arrow speed chip's state for the clip under review. */
sealed interface ArrowSpeedReading {
    /** No chip: not archery, or no moments. */
    data object unavailable : ArrowSpeedReading

    /** Moments exist but no setup yet. */
    data object needsSetup : ArrowSpeedReading

    /**
     * The chip shows the speed from [flight].
     */
    data class measured(val flight: Flight) : ArrowSpeedReading

    /** The speed cannot be measured, for [reason]. */
    data class abstained(val reason: ArrowSoundAbstention) : ArrowSpeedReading
}
