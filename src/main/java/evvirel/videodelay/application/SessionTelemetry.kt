/*
 * Counts start and stop calls so that any number of callers share one sampling loop: the first
 * start launches it, and only the stop that closes the last open start cancels it.
 */
package evvirel.videodelay.application

import evvirel.videodelay.domain.PipelineSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Samples the [session]'s pipeline counters four times a second on [scope], while at least one start is open. */
class SessionTelemetry(private val session: CaptureSession, private val scope: CoroutineScope) : PipelineTelemetry {
    /**
     * Seeded at construction, so readers get a snapshot before any start.
     */
    private val snapshots = MutableStateFlow(session.snapshot())
    private var starts = 0
    private var sampling: Job? = null

    override val snapshotFlow: StateFlow<PipelineSnapshot> = snapshots.asStateFlow()

    @Synchronized
    override fun start() {
        if (starts++ > 0) return
        sampling = scope.launch {
            while (isActive) {
                snapshots.value = session.snapshot()
                delay(250)
            }
        }
    }

    @Synchronized
    override fun stop() {
        // An unmatched stop at zero is ignored; after two starts, one stop leaves the count at 1
        // and sampling continues.
        if (starts == 0 || --starts > 0) return
        sampling?.cancel()
        sampling = null
    }
}
