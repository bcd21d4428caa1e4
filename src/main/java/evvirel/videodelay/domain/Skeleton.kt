package evvirel.videodelay.domain

/** A body joint the pose model can find. */
enum class Joint {
    head, neck,
    leftShoulder, rightShoulder, leftElbow, rightElbow, leftWrist, rightWrist,
    leftHip, rightHip, leftKnee, rightKnee, leftAnkle, rightAnkle,
}

/** The joints found in one frame, in normalized picture coordinates; a joint not found is absent. */
data class Pose(val joints: Map<Joint, NormalizedPoint>) {
    /** What the skeleton overlay draws: only bones whose two joints were both found. */
    val drawing: SkeletonDrawing
        get() = SkeletonDrawing(
            drawableBones = BONES.mapNotNull { (a, b) ->
                val start = joints[a] ?: return@mapNotNull null
                val end = joints[b] ?: return@mapNotNull null
                start to end
            },
            drawablePoints = Joint.entries.mapNotNull { joints[it] },
        )

    private companion object {
        val BONES: List<Pair<Joint, Joint>> = listOf(
            Joint.head to Joint.neck,
            Joint.neck to Joint.leftShoulder, Joint.neck to Joint.rightShoulder,
            Joint.leftShoulder to Joint.leftElbow, Joint.leftElbow to Joint.leftWrist,
            Joint.rightShoulder to Joint.rightElbow, Joint.rightElbow to Joint.rightWrist,
            Joint.leftShoulder to Joint.leftHip, Joint.rightShoulder to Joint.rightHip,
            Joint.leftHip to Joint.rightHip,
            Joint.leftHip to Joint.leftKnee, Joint.leftKnee to Joint.leftAnkle,
            Joint.rightHip to Joint.rightKnee, Joint.rightKnee to Joint.rightAnkle,
        )
    }
}

/** The skeleton of one pose, ready to draw: bones as start/end pairs, then the joints. */
data class SkeletonDrawing(
    val drawableBones: List<Pair<NormalizedPoint, NormalizedPoint>>,
    val drawablePoints: List<NormalizedPoint>,
)
