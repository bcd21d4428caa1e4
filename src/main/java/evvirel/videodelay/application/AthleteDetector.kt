package evvirel.videodelay.application

import java.awt.image.BufferedImage

/** Looks at the live frames while auto-record can run, and says when a take should be running. */
fun interface AthleteDetector {
    /** True while a shot is under way, false when the athlete is seen but not shooting, null when no athlete is seen. */
    fun detect(image: BufferedImage, nanos: Long): Boolean?
}
