package evvirel.videodelay.application

/** The live pose estimator behind the skeleton overlay and auto-record. */
interface SkeletonTelemetry {
    /** Draws the skeleton over the live view. */
    fun setDrawing(on: Boolean)

    /** Runs detection, which auto-record needs. */
    fun setDetecting(on: Boolean)

    /** Pauses the estimator. */
    fun suspend()
}
