package evvirel.videodelay.application

import evvirel.videodelay.domain.PipelineSnapshot
import kotlinx.coroutines.flow.StateFlow

/** Samples of the capture pipeline, for the status pill and the diagnostics. */
interface PipelineTelemetry {
    val snapshotFlow: StateFlow<PipelineSnapshot>

    /** Starts sampling; each start is paired with a [stop]. */
    fun start()

    /**
     * Called once for each start.
     */
    fun stop()
}
