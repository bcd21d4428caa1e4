package evvirel.videodelay.application

import evvirel.videodelay.domain.Pose
import java.awt.image.BufferedImage

/** The pose model: finds a person's joints in a picture. */
fun interface PoseModel {
    /** The joints found in [image], or null when no person is seen. */
    fun pose(image: BufferedImage): Pose?
}
