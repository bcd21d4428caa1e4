package evvirel.videodelay.application

import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.domain.SocialNetwork
import evvirel.videodelay.domain.Sport

/** The questionnaire's answers so far. */
data class Answers(
    val source: DiscoverySource? = null,
    val social: SocialNetwork? = null,
    val sports: Set<Sport> = emptySet(),
) {
    /** Whether no further sport can be chosen. */
    val isFull: Boolean
        get() = sports.size >= MAXIMUM_SPORTS

    /**
     * Allows `sport in answers`.
     */
    operator fun contains(sport: Sport): Boolean = sport in sports

    companion object {
        /** The most sports one answer holds. */
        private const val MAXIMUM_SPORTS: Int = 3
    }
}
