package evvirel.videodelay.ui

import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.swiftRounded

/** Logique pure du moulinet « délai à chaud ». */
object DelayDialRules {

    /** Délai entier affiché par le moulinet : secondes arrondies via `swiftRounded`. */
    fun wholeSeconds(delay: TickSpan): Long = delay.seconds.swiftRounded().toLong()

    /** Borne la cible à [SessionState.minimumDelay ; maximum]. Le maximum par défaut est
     *  `SessionState.maximumDelay`. */
    fun clamp(candidate: TickSpan, maximum: TickSpan = SessionState.maximumDelay): TickSpan =
        when {
            // The maximum is tested first, so a maximum below minimumDelay wins and is returned as
            // is.
            candidate > maximum -> maximum
            // Reached only when the candidate is not above the maximum.
            candidate < SessionState.minimumDelay -> SessionState.minimumDelay
            else -> candidate
        }

    /** Valeur du moulinet pendant le glisser : origine + delta de translation, au pas entier. */
    fun dragged(origin: Double, steps: Float): Double = (origin + steps).swiftRounded()
}
