package evvirel.videodelay.application

import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.LinkTransport
import evvirel.videodelay.domain.Rung
import kotlinx.coroutines.flow.StateFlow

/** Usage statistics: reports only, repeated and initial ones included; and when to offer a rating. */
interface UsageReporter {
    /** Whether the rating star is offered; never again once the store was opened from the prompt. */
    val offersRatingFlow: StateFlow<Boolean>

    fun fedAConsole(transport: LinkTransport?)

    fun reviewOpened(fromLibrary: Boolean)

    fun reviewClosed()

    fun degraded(rung: Rung)

    fun activityChanged(activity: Activity)

    fun recorded(seconds: Double, framesPerSecond: Long)

    fun imported()

    fun usedLive()

    fun usedDelay(seconds: Double)

    fun usedGrid()

    fun usedSkeleton()

    fun usedGuides()

    fun tappedStar()

    /**
     * After this from the prompt, the rating star is not offered again; see offersRatingFlow.
     */
    fun tappedStore()
}
