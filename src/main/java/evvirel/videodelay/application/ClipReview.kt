package evvirel.videodelay.application

import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.FrameAspect
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.KeyMoment
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.Pose
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.Ticks
import kotlinx.coroutines.flow.StateFlow

/**
 * The review of one clip: its own copy of the layers (its guides edited as [EditableGuides]), the
 * analysis of key moments and poses, and the arrow speed.
 */
interface ClipReview : EditableGuides {
    /**
     * Starts reviewing [subject] with a copy of the live [grid] and [guides]; [isFromLibrary] is
     * set on return.
     */
    fun begin(
        subject: ReviewSubject,
        grid: GridSpec,
        guides: GuideSet,
        palette: Palette,
        marksMoments: Boolean,
        arrowSpeed: ArrowSpeedSetup?,
    )

    /** Ends the review; harmless when none was begun. */
    fun end()

    /** Whether the review just begun came from the library. */
    val isFromLibrary: Boolean

    /** The picture's aspect, once the player knows it. */
    fun setAspect(aspect: FrameAspect)

    /** The grid drawn over the clip. */
    val drawnGrid: GridSpec

    /**
     * Whether the clip has guides; [hasGuides] reads its current value.
     */
    val hasGuidesFlow: StateFlow<Boolean>

    /**
     * The current value of [hasGuidesFlow], for callers that do not collect it.
     */
    val hasGuides: Boolean
        get() = hasGuidesFlow.value

    /** Whether saving could burn layers into the clip. */
    val hasLayersToBurn: Boolean

    /** Set just before the session saves, so the save uses this choice. */
    fun setBurnsLayers(burns: Boolean)

    /** The analysed fraction, 0 to 1; null when no analysis runs. */
    val progressFlow: StateFlow<Double?>

    /**
     * The key moments the analysis has marked in the clip.
     */
    val momentsFlow: StateFlow<List<KeyMoment>>

    /**
     * Set when the clip is too long for the analysis to run.
     */
    val tooLongToAnalyseFlow: StateFlow<Boolean>

    /**
     * Set when the analysis ran but found nothing.
     */
    val foundNothingFlow: StateFlow<Boolean>

    /**
     * Whether the clip is kept in the gallery.
     */
    val keptInGalleryFlow: StateFlow<Boolean>

    /** The pose known for [at], or null; cheap, called in composition. */
    fun pose(at: Ticks): Pose?

    /** The arrow speed chip's state. */
    val arrowFlow: StateFlow<ArrowSpeedReading>

    /** The arrow speed setup in force. */
    val setup: ArrowSpeedSetup?

    /** Measures the sound facts for [setup] without applying it; null when nothing can be measured. */
    fun preview(setup: ArrowSpeedSetup): ArrowSoundResult?

    /** Applies [setup] and measures the arrow speed again. */
    fun setArrowSpeed(setup: ArrowSpeedSetup)
}
