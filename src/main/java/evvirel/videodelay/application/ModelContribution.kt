package evvirel.videodelay.application

import kotlinx.coroutines.flow.StateFlow

/** The consent to contribute reviewed clips to the pose model. */
interface ModelContribution {
    /** True while the consent card shows; each answer sets it false. */
    val isAskingFlow: StateFlow<Boolean>

    fun accept()

    fun refuse()

    /** Not now; asks again later. */
    fun dismissForNow()

    /**
     * Paired with reviewEnded, which also comes once at start-up with no begin before it.
     */
    fun reviewBegan(marksMoments: Boolean)

    /** Reported when a review closes, and once at start-up. */
    fun reviewEnded()
}
