package evvirel.videodelay.ui

import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.CameraPermission
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.SessionState

/**
 * Pure rules that decide what the root screen shows.
 */
object RootScreenRules {
  fun hostsVideo(state: SessionState): Boolean =
    state.permission == CameraPermission.granted && state.failure == null &&
      !state.recording.isReviewing

  fun showsStatsButton(practisesArchery: Boolean, hasStats: Boolean): Boolean =
    practisesArchery && hasStats

  /**
   * Only landscape widths below 1000 dp stack the format pill.
   */
  fun stacksFormatPill(portrait: Boolean, widthDp: Float): Boolean =
    !portrait && widthDp < 1000f

  /** The auto-record tile is for archers, and is hidden while recording. */
  fun showsAutoRecordTile(practisesArchery: Boolean, activity: Activity): Boolean =
    practisesArchery && activity != Activity.recording

  /** The takes buttons, the format pill and the rating nudge refuse taps while a take runs or finishes. */
  fun acceptsTaps(recording: RecordingState): Boolean =
    !recording.isRunning && !recording.isFinishing
}
