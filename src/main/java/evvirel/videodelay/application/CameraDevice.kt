package evvirel.videodelay.application

import evvirel.videodelay.domain.CameraLenses
import java.awt.image.BufferedImage

/** A camera of this machine: it delivers frames at the asked size and rate on its own thread. */
interface CameraDevice {
    /**
     * Frames go to [onFrame] on the camera's own thread until [stop].
     */
    fun start(width: Int, height: Int, fps: Int, onFrame: (BufferedImage) -> Unit)

    /**
     * Ends the frames; a session stops its camera before it starts another.
     */
    fun stop()

    /** The zoom range and the lens stops; a single fixed lens unless the camera has more. */
    val lenses: CameraLenses
        get() = CameraLenses()

    /** The zoom factor, within [lenses]; it holds across restarts. */
    fun setZoom(zoom: Double) = Unit

    /** The microphone's samples per second. */
    val soundRate: Int
        get() = 16_000

    /** The microphone's 16-bit mono sound since the last call; called with each frame. */
    fun takeSound(): ShortArray = ShortArray(0)
}
