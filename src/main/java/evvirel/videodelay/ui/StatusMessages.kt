/*
 * Chooses the single status line to show from the current failure, recording, announcement, mode,
 * readiness and pose state. message() checks these sources in a fixed order and returns at the
 * first match, so earlier checks hide later ones. Pipeline and clip failures become localization
 * keys through the two text() overloads before Localizer resolves them. showsDetail() is a
 * separate check that callers pair with the message.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.ClipFailure
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.Mode
import evvirel.videodelay.domain.PipelineFailure
import evvirel.videodelay.domain.PoseCounters
import evvirel.videodelay.domain.Readiness
import evvirel.videodelay.domain.RecordSource
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.TruncationReason
import evvirel.videodelay.domain.swiftRounded
import evvirel.videodelay.ui.localization.Localizer

/** The strip's message picker — one line, never two at once.
 *  Priority is failure → operation state → notice → pipeline state. */
object StatusMessages {

    /** Whether the failure detail line shows: only for a failed recording that
     *  has a detail while no pipeline failure is present. */
    fun showsDetail(failure: PipelineFailure?, recording: RecordingState, failureDetail: String?): Boolean =
        failure == null && recording is RecordingState.failed && failureDetail != null

    /**
     * Returns null when nothing applies: in live mode once no failure, operation state or notice
     * matched, or when delayed mode is ready with no pose issue.
     */
    fun message(
        strings: Localizer,
        failure: PipelineFailure?,
        recording: RecordingState,
        announcement: Announcement?,
        mode: Mode,
        readiness: Readiness,
        pose: PoseCounters,
        savesInFlight: Int,
    ): StatusMessage? {
        // A pipeline failure beats everything.
        failure?.let {
            // The failure is mapped to a key by text(PipelineFailure); persists = true keeps it
            // up.
            return StatusMessage(strings.get(text(it)), StatusSymbol.warning, persists = true)
        }

        // The degraded-save notice shows once the recording is idle for results.
        if (announcement == Announcement.savedWithoutLayers && recording.isIdleForResults) {
            // This notice jumps ahead of the operation state only while recording.isIdleForResults
            // holds; otherwise it waits for the notice branch further down.
            return StatusMessage(strings.get("STATUS.savedWithoutLayers"), StatusSymbol.warning, persists = true)
        }

        // Operation state next.
        when (recording) {
            is RecordingState.running -> Unit
            is RecordingState.finishing ->
                return StatusMessage(strings.get("RECORD.saving"), StatusSymbol.saving, ongoing = true)
            is RecordingState.reviewing -> Unit
            is RecordingState.saved -> {
                // Automatic saves get a fixed message, with no duration and no truncation reason.
                if (recording.source == RecordSource.automatic) {
                    return StatusMessage(strings.get("RECORD.savedAuto"), StatusSymbol.saved)
                }
                // The rounded duration is converted to Long so that one value feeds both the
                // plural-aware key and the format argument.
                val seconds = recording.seconds.swiftRounded().toLong()
                // A truncated save explains why: bufferShorterThanRequested maps to whyBuffer, and
                // every other reason maps to whyFormat.
                recording.truncated?.let { reason ->
                    val why = strings.get(
                        if (reason == TruncationReason.bufferShorterThanRequested) "RECORD.whyBuffer"
                        else "RECORD.whyFormat",
                    )
                    // The key is chosen from seconds and why, and the same two values are passed
                    // again as format arguments.
                    return StatusMessage(
                        strings.format(L.Record.savedShort(seconds, why), seconds, why),
                        StatusSymbol.saved, persists = true,
                    )
                }
                // A full-length manual save does not persist, unlike the truncated case.
                return StatusMessage(
                    strings.format(L.Record.saved(seconds), seconds),
                    StatusSymbol.saved,
                )
            }
            is RecordingState.failed ->
                return StatusMessage(strings.get(text(recording.failure)), StatusSymbol.warning, persists = true)
            // Idle with saves still pending shows the same saving line as finishing; with zero
            // pending saves, running, reviewing and idle fall through to the notices.
            RecordingState.idle -> {
                if (savesInFlight > 0) {
                    return StatusMessage(strings.get("RECORD.saving"), StatusSymbol.saving, ongoing = true)
                }
            }
        }

        // Notices.
        announcement?.let { note ->
            return when (note) {
                // Each case returns, so any non-null announcement ends the search and the pipeline
                // state is never shown.
                Announcement.recordUnavailableInLive ->
                    StatusMessage(strings.get("STATUS.liveOnly"), StatusSymbol.record, persists = true)

                // Shown with zero seconds; no countdown is known here.
                Announcement.bufferStillFilling -> {
                    // The literal 0 is used both to pick the key and as its argument.
                    StatusMessage(
                        strings.format(L.Status.filling(0L), 0),
                        StatusSymbol.filling, ongoing = true,
                    )
                }

                Announcement.thermalCritical ->
                    StatusMessage(strings.get("STATUS.tooHot"), StatusSymbol.hot, persists = true)

                Announcement.autoRecordDisarmedByHeat ->
                    StatusMessage(strings.get("STATUS.autoDisarmedByHeat"), StatusSymbol.hot, persists = true)

                Announcement.autoRecordTakeTooLong ->
                    StatusMessage(strings.get("STATUS.autoTakeTooLong"), StatusSymbol.record, persists = true)

                Announcement.backgroundSaveFailed ->
                    StatusMessage(strings.get("STATUS.backgroundSaveFailed"), StatusSymbol.warning, persists = true)

                // This case is reached only when the earlier savedWithoutLayers check failed
                // because the recording was not idle for results.
                Announcement.savedWithoutLayers ->
                    StatusMessage(strings.get("STATUS.savedWithoutLayers"), StatusSymbol.warning, persists = true)
            }
        }

        // Pipeline state last; in live mode the bar stays blank.
        if (mode != Mode.delayed) return null

        // Only delayed mode reaches this point.
        when (readiness) {
            is Readiness.filling -> {
                // If swiftRounded yields 3.0, adding 0.5 gives 3.5 and toLong truncates it to 3.
                val seconds = (readiness.secondsRemaining.swiftRounded() + 0.5).toLong()
                return StatusMessage(
                    strings.format(L.Status.filling(seconds), seconds),
                    StatusSymbol.filling, ongoing = true,
                )
            }
            is Readiness.stalled ->
                return StatusMessage(strings.get("STATUS.stalled"), StatusSymbol.noPicture, persists = true)
            is Readiness.ready -> {
                // Pose detection is on but finds no athlete.
                if (pose.isOn && !pose.isDetecting) {
                    // This message has neither persists nor ongoing set.
                    return StatusMessage(strings.get("STATUS.noAthlete"), StatusSymbol.athlete)
                }
                // A ready pipeline with no pose problem leaves the strip blank.
                return null
            }
        }
    }

    /** Localization key for a pipeline failure. */
    fun text(failure: PipelineFailure): String = when (failure) {
        // Each enum object maps to its own key.
        PipelineFailure.noHardwareEncoder -> "FAILURE.noEncoder"
        PipelineFailure.noCamera -> "FAILURE.noCamera"
        PipelineFailure.formatUnavailable -> "FAILURE.noFormat"
        is PipelineFailure.encoderFailed, is PipelineFailure.captureFailed -> "FAILURE.cameraStopped"
    }

    /** Localization key for a clip failure. */
    fun text(failure: ClipFailure): String = when (failure) {
        ClipFailure.nothingBuffered -> "FAILURE.nothingBuffered"
        ClipFailure.writeFailed -> "FAILURE.writeFailed"
        ClipFailure.outOfSpace -> "FAILURE.outOfSpace"
        // Both library failures use keys under the photos names.
        ClipFailure.libraryDenied -> "FAILURE.photosDenied"
        ClipFailure.librarySaveFailed -> "FAILURE.photosFailed"
    }
}
