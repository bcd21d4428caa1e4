package evvirel.videodelay.application

import evvirel.videodelay.domain.Pose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.awt.image.BufferedImage

/**
 * The live pose estimator. While drawing, the pose [model] looks at each picture the video surface shows
 * ([pictures], read once drawing starts) on [scope], and [poseFlow] holds the pose found for the surface to draw over
 * it. While detecting, it tells auto-record that a shot is under way from a bow arm coming up until [LINGER] after it
 * is lowered.
 */
class LiveSkeleton(
    private val model: PoseModel,
    private val scope: CoroutineScope,
    private val pictures: () -> StateFlow<BufferedImage?>,
) : SkeletonTelemetry, AthleteDetector {
    private val pose = MutableStateFlow<Pose?>(null)
    private var drawing: Job? = null
    /**
     * Written by setDetecting and read by detect, possibly on other threads.
     */
    @Volatile
    private var detecting = false
    /** When a bow arm was last seen up, in the frames' nanoseconds. */
    private var raisedAt: Long? = null

    /** The pose over the picture shown, while drawing; null otherwise or when no person is seen. */
    val poseFlow: StateFlow<Pose?> = pose.asStateFlow()

    /**
     * Synchronized so that two calls cannot launch two drawing jobs.
     */
    @Synchronized
    override fun setDrawing(on: Boolean) {
        // Asking for the state already held does not restart the job.
        if (on == (drawing != null)) return
        drawing?.cancel()
        drawing = null
        // Cleared so that no stale pose is drawn after a stop or restart.
        pose.value = null
        if (on) drawing = scope.launch(Dispatchers.Default) {
            // The flow is fetched anew on each start.
            pictures().collect { image ->
                val found = image?.let(model::pose)
                // The model call may be slow; a job cancelled meanwhile writes no pose after
                // drawing stopped.
                ensureActive()
                pose.value = found
            }
        }
    }

    override fun setDetecting(on: Boolean) {
        detecting = on
        // Turning detection off forgets the raise, so the next session starts with no shot under
        // way.
        if (!on) raisedAt = null
    }

    override fun suspend() {
        setDrawing(false)
        setDetecting(false)
    }

    /** Null without detection or without a person; true from a bow arm up until [LINGER] after it went down. */
    override fun detect(image: BufferedImage, nanos: Long): Boolean? {
        if (!detecting) return null
        val found = model.pose(image) ?: return null
        // Passes the width-to-height ratio, e.g. 1920/1080 ≈ 1.78.
        if (ShotRules.isRaised(found, image.width.toDouble() / image.height)) raisedAt = nanos
        // With an arm down since t, t + 0.5 s still counts, t + 0.6 s does not. With no raise
        // seen, the result is false.
        return raisedAt?.let { nanos - it <= LINGER } ?: false
    }

    private companion object {
        /** Nanoseconds a shot stays under way after the bow arm went down. */
        const val LINGER = 500_000_000L
    }
}
