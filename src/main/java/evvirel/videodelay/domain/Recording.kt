package evvirel.videodelay.domain

/** Where a take stands, from recording to review. */
sealed interface RecordingState {
    data object idle : RecordingState
    data object running : RecordingState
    data object finishing : RecordingState

    /**
     * Defaults from the subject, so only a gallery subject starts with a take; unsaved and photos
     * subjects start with null.
     */
    data class reviewing(
        val subject: ReviewSubject,
        val review: ReviewState = ReviewState.idle,
        /** The kept take under review; null while it is not kept. */
        val takeID: TakeID? = subject.source.takeID,
    ) : RecordingState

    data class saved(
        val seconds: Double,
        val source: RecordSource,
        val truncated: TruncationReason? = null,
    ) : RecordingState

    data class failed(val failure: ClipFailure) : RecordingState

    val isRunning: Boolean
        get() = this is running

    val isFinishing: Boolean
        get() = this is finishing

    val isReviewing: Boolean
        get() = this is reviewing

    /** Nothing in progress: idle, or showing a saved or failed result. */
    val isIdleForResults: Boolean
        get() = this is idle || this is saved || this is failed
}

enum class RecordSource { manual, automatic }

/** Why a take is shorter than asked. */
enum class TruncationReason { bufferShorterThanRequested, formatChanged }

enum class ClipFailure { nothingBuffered, writeFailed, outOfSpace, libraryDenied, librarySaveFailed }

/** Saving the clip under review. */
enum class ReviewState { idle, saving, saved }

/** A clip to review: its file and where it came from. */
data class ReviewSubject(
    val url: String,
    val source: ReviewSource,
)

sealed interface ReviewSource {
    /** A take just recorded, not kept yet. */
    data object unsaved : ReviewSource

    /** A video picked from the photo library. */
    data object photos : ReviewSource

    data class gallery(val take: TakeID) : ReviewSource

    /** The kept take, when the source carries one. */
    val takeID: TakeID?
        get() = (this as? gallery)?.take

    fun isFromPhotos(): Boolean = this is photos
}

/** A picture's width over its height. */
@JvmInline
value class FrameAspect(val ratio: Double)

/** The layers drawn over a clip. */
data class ClipOverlays(
    val grid: GridSpec,
    val guides: GuideSet,
    val palette: Palette,
)

data class KeyMoment(
    val at: Ticks,
    val kind: KeyMomentKind,
    val isConfirmed: Boolean,
)

enum class KeyMomentKind { setup, anchor, release, impact }

/** The hold between an anchor and the following release. */
data class KeyMomentHold(val anchor: Ticks, val release: Ticks) {
    val duration: TickSpan
        get() = release - anchor

    companion object {
        /** Each anchor paired with the first release after it and before the next anchor, in time order. */
        fun holds(moments: List<KeyMoment>): List<KeyMomentHold> {
            val out = mutableListOf<KeyMomentHold>()
            // Only one anchor is open at a time. A second anchor before a release replaces the
            // first, and a release with no open anchor is dropped. setup, impact and isConfirmed
            // are not consulted. Example: anchors at 1 and 3 with releases at 5 and 6 give one
            // hold, 3 to 5.
            var anchor: Ticks? = null
            // sortedBy is stable, so an anchor and a release at the same tick pair only if the
            // anchor comes first in the input. That pair has a zero duration.
            for (moment in moments.sortedBy { it.at }) {
                when (moment.kind) {
                    KeyMomentKind.anchor -> anchor = moment.at
                    KeyMomentKind.release -> anchor?.let {
                        out += KeyMomentHold(it, moment.at)
                        anchor = null
                    }
                    else -> Unit
                }
            }
            return out
        }
    }
}
