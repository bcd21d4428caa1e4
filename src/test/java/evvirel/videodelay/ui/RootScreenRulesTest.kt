/*
 * Checks the root screen's yes/no rules. These cover when live video is hosted, the window-size
 * threshold, when the format pill stacks, and when the stats button and auto-record tile show.
 * They also cover when buttons accept taps. The video cases start from a session with the camera
 * granted and change one field with copy, so a failing assertion points at that field.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.CameraPermission
import evvirel.videodelay.domain.ClipFailure
import evvirel.videodelay.domain.PipelineFailure
import evvirel.videodelay.domain.RecordSource
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.SessionState
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RootScreenRulesTest {
    /**
     * Granted camera with every other field at its default.
     */
    private val granted = SessionState(permission = CameraPermission.granted)

    @Test
    fun videoIsHostedOnlyWithGrantedCameraNoFailureAndNoReview() {
        assertTrue(RootScreenRules.hostsVideo(granted))
        // Denied and undetermined both count as not granted.
        assertFalse(RootScreenRules.hostsVideo(granted.copy(permission = CameraPermission.denied)))
        assertFalse(RootScreenRules.hostsVideo(granted.copy(permission = CameraPermission.undetermined)))
        assertFalse(RootScreenRules.hostsVideo(granted.copy(failure = PipelineFailure.noCamera)))
        val review = RecordingState.reviewing(ReviewSubject("take.mov", ReviewSource.unsaved))
        // Reviewing a take hides the video.
        assertFalse(RootScreenRules.hostsVideo(granted.copy(recording = review)))
        // A failed take is not a pipeline failure: the video stays.
        assertTrue(RootScreenRules.hostsVideo(granted.copy(recording = RecordingState.failed(ClipFailure.writeFailed))))
    }

    @Test
    fun layoutIsExtendedFrom600By480() {
        // Both thresholds are inclusive. One dp short in either width or height gives compact.
        assertEquals(WindowLayout.extended, WindowLayout.of(600.dp, 480.dp))
        assertEquals(WindowLayout.compact, WindowLayout.of(599.dp, 900.dp))
        assertEquals(WindowLayout.compact, WindowLayout.of(900.dp, 479.dp))
    }

    @Test
    fun formatPillStacksOnlyInLandscapeNarrowerThan1000() {
        // The 1000 dp boundary is exclusive, and portrait never stacks.
        assertTrue(RootScreenRules.stacksFormatPill(portrait = false, widthDp = 999f))
        assertFalse(RootScreenRules.stacksFormatPill(portrait = false, widthDp = 1000f))
        assertFalse(RootScreenRules.stacksFormatPill(portrait = true, widthDp = 400f))
    }

    @Test
    fun statsButtonNeedsAnArcherWithStats() {
        // The stats button needs both archery practice and existing stats.
        assertTrue(RootScreenRules.showsStatsButton(practisesArchery = true, hasStats = true))
        assertFalse(RootScreenRules.showsStatsButton(practisesArchery = true, hasStats = false))
        assertFalse(RootScreenRules.showsStatsButton(practisesArchery = false, hasStats = true))
    }

    @Test
    fun autoRecordTileIsForArchersOutsideRecording() {
        // The tile shows in the delayed and framing activities but not while recording, and never
        // for non-archers.
        assertTrue(RootScreenRules.showsAutoRecordTile(practisesArchery = true, activity = Activity.delayed))
        assertTrue(RootScreenRules.showsAutoRecordTile(practisesArchery = true, activity = Activity.framing))
        assertFalse(RootScreenRules.showsAutoRecordTile(practisesArchery = true, activity = Activity.recording))
        assertFalse(RootScreenRules.showsAutoRecordTile(practisesArchery = false, activity = Activity.delayed))
    }

    @Test
    fun buttonsRefuseTapsWhileATakeRunsOrFinishes() {
        // Running and finishing block taps, while idle and saved accept them.
        assertFalse(RootScreenRules.acceptsTaps(RecordingState.running))
        assertFalse(RootScreenRules.acceptsTaps(RecordingState.finishing))
        assertTrue(RootScreenRules.acceptsTaps(RecordingState.idle))
        assertTrue(RootScreenRules.acceptsTaps(RecordingState.saved(3.0, RecordSource.manual)))
    }
}
