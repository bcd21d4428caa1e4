package evvirel.videodelay.application

import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.FrameRate
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.VideoQuality
import kotlinx.coroutines.flow.StateFlow

/**
 * The capture session: camera, delayed view, takes and the review of a take. Commands run on the
 * UI thread and publish their effect through [stateFlow] before they return.
 */
interface CaptureFacade {
    /** The single source of the capture screen. */
    val stateFlow: StateFlow<SessionState>

    /** The state now, read at tap time. */
    val state: SessionState
        get() = stateFlow.value

    /** Transient notices for the status pill; the facade shows and clears them. */
    val announcementFlow: StateFlow<Announcement?>

    /** Switches between the live, delayed and recording views. */
    fun setActivity(activity: Activity)

    /** Arms or disarms auto-record; while armed the facade starts and stops takes itself. */
    fun armAutoRecord(armed: Boolean)

    /** An absolute zoom factor, clamped to the lenses and published in the state. */
    fun setZoom(zoom: Double)

    /**
     * Turns to the camera of the other facing, if this machine has one. Like every command, the
     * new camera is in [state] when this returns.
     */
    fun switchCamera()

    /** The record button: starts a take, or ends the running one. */
    fun record()

    /** Live preview of the delay while the dial moves. */
    fun moveDelay(delay: TickSpan)

    /** Settles the delay once per adjustment; [settledDelay] holds it on return. */
    fun commitDelay()

    /** The delay last settled by [commitDelay]. */
    val settledDelay: TickSpan

    /** The delayed view's quality. */
    fun setQuality(quality: VideoQuality)

    /** The quality of takes. */
    fun setRecordQuality(quality: VideoQuality)

    /** The delayed view's frame rate. */
    fun setFrameRate(rate: FrameRate)

    /** The frame rate of takes. */
    fun setRecordFrameRate(rate: FrameRate)

    /** Clears the shown saved or failed result from the banner. */
    fun acknowledgeClipResult()

    /** Leaves a failure and clears its detail. */
    fun dismiss()

    /** Opens [subject] in review: the recording state becomes reviewing. */
    fun review(subject: ReviewSubject)

    /** Closes the review; an unsaved take is discarded. */
    fun dismissedReview()

    /** Saves the reviewed take, with the layers if the review burns them. */
    fun savedReviewedClip()

    /** The kept takes, for deleting the one under review. */
    val gallery: TakeGallery
}
