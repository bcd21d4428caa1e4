package evvirel.videodelay.application

import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.TakeID
import kotlinx.coroutines.flow.StateFlow

/** The kept takes and what is derived from them. */
interface TakeGallery {
    /** The archery stats of the kept takes; null when there are none. */
    val statsFlow: StateFlow<ArcheryStats?>

    /** The kept takes, newest first. */
    val takesFlow: StateFlow<List<KeptTake>>

    /** Scans the stored takes again and recomputes what comes from them. */
    fun reload()

    /** The kept take with [id], or null; cheap, called in composition. */
    fun take(id: TakeID): KeptTake?

    /** The review subject of [take], or null when it cannot be reviewed. */
    fun subject(take: KeptTake): ReviewSubject?

    /** The kept take a picked video is, or null when it is not one of ours. */
    suspend fun kept(picked: String): KeptTake?

    /** Deletes the kept take with [id]. */
    fun trash(id: TakeID)

    /**
     * Both keep the order they are given, so takes from takesFlow stay newest first.
     */
    companion object {
        /** The takes auto-record made, in their order. */
        fun automatic(takes: List<KeptTake>): List<KeptTake> = takes.filter { it.origin.isAutomatic }

        /** The takes recorded by hand, in their order. */
        fun recorded(takes: List<KeptTake>): List<KeptTake> = takes.filter { it.origin.isRecorded }
    }
}
