/*
 * Tests the UI rule objects that turn state into pages, text, colours and geometry. These cover
 * the questionnaire flow, the delay dial, status message priority, connect targets, the sensor
 * banner, window layout sizes and guide hit-testing. The shared Localizer echoes each key except a
 * few formats, so assertions read the keys a rule picked along with the arguments it filled in.
 * The message helper gives StatusMessages.message quiet defaults, so each case sets only what it
 * tests.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.Attachment
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.domain.DiscoveredConsole
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.LinkHealth
import evvirel.videodelay.domain.Mode
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.PipelineFailure
import evvirel.videodelay.domain.PoseCounters
import evvirel.videodelay.domain.Readiness
import evvirel.videodelay.domain.RecordSource
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.RefusalCode
import evvirel.videodelay.domain.SensorPhase
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.TruncationReason
import evvirel.videodelay.ui.localization.Localizer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.uuid.Uuid

class UiRulesTest {
    /** Every key reads as itself, apart from the few formats the rules fill in. */
    private val strings = Localizer("en", object : AbstractMap<String, String>() {
        val formats = mapOf(
            "STATUS.filling" to "%d s", "RECORD.saved" to "%d s", "RECORD.savedShort" to "%d s, %s",
            "SENSOR.sending" to "to %s", "SENSOR.slot" to "slot %d",
        )
        // Only get answers. With entries empty, iteration or containsKey would see no keys.
        override val entries: Set<Map.Entry<String, String>> = emptySet()
        // Any key without a format comes back as itself.
        override fun get(key: String): String = formats[key] ?: key
    })

    @Test
    fun questionnairePageFlow() {
        // Without a source there is no next page. Social media leads to whichNetwork, other to
        // whereElse, and coach or club to sports.
        assertNull(QuestionnaireRules.after(null))
        assertEquals(QuestionnairePage.whichNetwork, QuestionnaireRules.after(DiscoverySource.socialMedia))
        assertEquals(QuestionnairePage.whereElse, QuestionnaireRules.after(DiscoverySource.other))
        assertEquals(QuestionnairePage.sports, QuestionnaireRules.after(DiscoverySource.coachOrClub))
        assertEquals(QuestionnaireRules.Footer.skip, QuestionnaireRules.footer(QuestionnairePage.source))
        assertEquals(QuestionnaireRules.Footer.skip, QuestionnaireRules.footer(QuestionnairePage.whichNetwork))
        assertEquals(QuestionnaireRules.Footer.send, QuestionnaireRules.footer(QuestionnairePage.sports))
        // whereElse has no footer.
        assertNull(QuestionnaireRules.footer(QuestionnairePage.whereElse))
        // Steps follow the page order, and only the first page cannot go back.
        assertEquals(listOf(1, 1, 1, 2), QuestionnairePage.entries.map { it.step })
        assertEquals(listOf(false, true, true, true), QuestionnairePage.entries.map { it.canGoBack })
    }

    @Test
    fun delayDialRules() {
        // Whole seconds use ties away from zero: 4.5 gives 5 and 4.4 gives 4.
        assertEquals(5L, DelayDialRules.wholeSeconds(TickSpan.seconds(4.5)))
        assertEquals(4L, DelayDialRules.wholeSeconds(TickSpan.seconds(4.4)))
        val max = TickSpan.seconds(10L)
        // The upper bound is the given maximum and the lower bound is the session minimum.
        assertEquals(max, DelayDialRules.clamp(TickSpan.seconds(12L), max))
        assertEquals(SessionState.minimumDelay, DelayDialRules.clamp(TickSpan.seconds(0.2), max))
        assertEquals(TickSpan.seconds(7L), DelayDialRules.clamp(TickSpan.seconds(7L), max))
        // Without a maximum, the session maximum applies.
        assertEquals(SessionState.maximumDelay, DelayDialRules.clamp(TickSpan.seconds(99L)))
        // 5 + 1.6 = 6.6, which rounds to 7. 5 - 2.4 = 2.6, which rounds to 3.
        assertEquals(7.0, DelayDialRules.dragged(5.0, 1.6f))
        assertEquals(3.0, DelayDialRules.dragged(5.0, -2.4f))
    }

    /**
     * Defaults: no failure, idle, no announcement, delayed mode, ready, default pose and no saves
     * in flight.
     */
    private fun message(
        failure: PipelineFailure? = null,
        recording: RecordingState = RecordingState.idle,
        announcement: Announcement? = null,
        mode: Mode = Mode.delayed,
        readiness: Readiness = Readiness.ready,
        pose: PoseCounters = PoseCounters(),
        savesInFlight: Int = 0,
    ) = StatusMessages.message(strings, failure, recording, announcement, mode, readiness, pose, savesInFlight)

    @Test
    fun statusMessagesPriority() {
        // A pipeline failure beats an operation in progress.
        assertEquals(
            StatusMessage("FAILURE.noCamera", StatusSymbol.warning, persists = true),
            message(PipelineFailure.noCamera, RecordingState.finishing),
        )
        // The encoder's detail string is not part of the text.
        assertEquals("FAILURE.cameraStopped", StatusMessages.text(PipelineFailure.encoderFailed("x")))
        // The degraded-save notice wins over the saved line once results show.
        val saved = RecordingState.saved(4.6, RecordSource.manual)
        assertEquals("STATUS.savedWithoutLayers", message(recording = saved, announcement = Announcement.savedWithoutLayers)?.text)
        // 4.6 s fills the %d slot as 5, and the line does not persist.
        assertEquals(StatusMessage("5 s", StatusSymbol.saved), message(recording = saved))
        // Automatic saves use a fixed key instead of a duration.
        assertEquals(StatusMessage("RECORD.savedAuto", StatusSymbol.saved), message(recording = saved.copy(source = RecordSource.automatic)))
        // A truncation reason is appended to the duration, and the message persists.
        assertEquals(
            StatusMessage("5 s, RECORD.whyBuffer", StatusSymbol.saved, persists = true),
            message(recording = saved.copy(truncated = TruncationReason.bufferShorterThanRequested)),
        )
        assertEquals("5 s, RECORD.whyFormat", message(recording = saved.copy(truncated = TruncationReason.formatChanged))?.text)
        // A save in flight gives an ongoing saving line.
        assertEquals(StatusMessage("RECORD.saving", StatusSymbol.saving, ongoing = true), message(savesInFlight = 1))
        assertEquals(StatusMessage("STATUS.tooHot", StatusSymbol.hot, persists = true), message(announcement = Announcement.thermalCritical))
    }

    @Test
    fun statusMessagesPipeline() {
        // Live mode shows nothing when stalled. Delayed mode shows the no-picture symbol.
        assertNull(message(mode = Mode.live, readiness = Readiness.stalled))
        assertEquals(StatusMessage("2 s", StatusSymbol.filling, ongoing = true), message(readiness = Readiness.filling(2.4)))
        assertEquals(StatusSymbol.noPicture, message(readiness = Readiness.stalled)?.symbol)
        // Pose detection switched on but not detecting gives the athlete symbol. Detecting gives
        // no message.
        assertEquals(StatusSymbol.athlete, message(pose = PoseCounters(isOn = true, isDetecting = false))?.symbol)
        assertNull(message(pose = PoseCounters(isOn = true, isDetecting = true)))
        val failed = RecordingState.failed(evvirel.videodelay.domain.ClipFailure.outOfSpace)
        // Detail shows only with no pipeline failure, a failed take and a non-null detail.
        assertTrue(StatusMessages.showsDetail(null, failed, "detail"))
        assertFalse(StatusMessages.showsDetail(PipelineFailure.noCamera, failed, "detail"))
        assertFalse(StatusMessages.showsDetail(null, failed, null))
        assertFalse(StatusMessages.showsDetail(null, RecordingState.idle, "detail"))
    }

    /**
     * A discovered console with the given number of free slots.
     */
    private fun console(slots: Long) = DiscoveredConsole(Uuid.random(), "Range", DeviceKind.mac, slots, "svc", "host", 1)

    @Test
    fun connectRules() {
        // Only ASCII digits are kept, up to four: "12a345" becomes "1234".
        assertEquals("1234", ConnectRules.digits("12a345"))
        assertEquals("12", ConnectRules.digits("١12"))
        val full = console(0L)
        val open = console(2L)
        // An explicit id returns that console even when it has no free slots, and an unknown id
        // gives null.
        assertEquals(full, ConnectRules.target(listOf(full, open), full.deviceID))
        assertNull(ConnectRules.target(listOf(full, open), Uuid.random()))
        // With no id, the single console with free slots is chosen. Two open consoles give null.
        assertEquals(open, ConnectRules.target(listOf(full, open), null))
        assertNull(ConnectRules.target(listOf(open, console(1L)), null))
    }

    @Test
    fun sensorBannerRules() {
        val palette = Palette.dark
        val attached = SensorPhase.attached(Attachment("", EmplacementID.two, "Left"))
        // An empty console name falls back to the SENSOR.title key inside "to %s".
        assertEquals("to SENSOR.title", SensorBannerRules.title(attached, strings))
        assertEquals("to Range", SensorBannerRules.title(SensorPhase.attached(Attachment("Range", EmplacementID.two, "")), strings))
        assertEquals("SENSOR.notConnected", SensorBannerRules.title(SensorPhase.refused(RefusalCode.busy), strings))
        // The slot number and side label are joined by a middle dot. An empty label is left out.
        assertEquals("slot 2 · Left", SensorBannerRules.detail(attached, 0L, strings))
        assertEquals("slot 2", SensorBannerRules.detail(SensorPhase.attached(Attachment("R", EmplacementID.two, "")), 0L, strings))
        // While waiting, the detail is just the count.
        assertEquals("3", SensorBannerRules.detail(SensorPhase.waiting, 3L, strings))
        assertEquals("SENSOR.refusedBusy", SensorBannerRules.detail(SensorPhase.refused(RefusalCode.busy), 0L, strings))
        assertNull(SensorBannerRules.detail(SensorPhase.looking, 0L, strings))
        // Accent needs a link carrying bits. The default LinkHealth gives warning, as joining
        // does.
        assertEquals(palette.accent, SensorBannerRules.colour(attached, LinkHealth(bitsPerSecond = 1L), palette))
        assertEquals(palette.warning, SensorBannerRules.colour(attached, LinkHealth(), palette))
        assertEquals(palette.warning, SensorBannerRules.colour(SensorPhase.joining, LinkHealth(), palette))
        assertEquals(palette.onGlassSecondary, SensorBannerRules.colour(SensorPhase.off, LinkHealth(), palette))
    }

    @Test
    fun windowLayoutRules() {
        assertEquals(WindowLayout.extended, WindowLayout.of(600.dp, 480.dp))
        assertEquals(WindowLayout.compact, WindowLayout.of(900.dp, 400.dp))
        assertEquals(WindowLayout.compact, WindowLayout.of(599.dp, 900.dp))
        // Width is capped at 560, or 860 when wide. Narrower windows shrink below the cap: 500
        // gives 452.
        assertEquals(560.dp, WindowLayoutRules.panelWidth(1200.dp))
        assertEquals(860.dp, WindowLayoutRules.panelWidth(1200.dp, wide = true))
        assertEquals(452.dp, WindowLayoutRules.panelWidth(500.dp))
        // 1000 gives 760 and 600 gives 552.
        assertEquals(760.dp, WindowLayoutRules.panelMaxHeight(1000.dp))
        assertEquals(552.dp, WindowLayoutRules.panelMaxHeight(600.dp))
        // 4 × 104 + 3 × 8 = 440 fits in 500, but 5 columns need 552.
        assertEquals(4, WindowLayoutRules.columns(500.dp, 104.dp, 8.dp))
        // There is never fewer than one column.
        assertEquals(1, WindowLayoutRules.columns(50.dp, 104.dp, 8.dp))
        assertEquals(150.dp, WindowLayoutRules.galleryTileMinWidth(WindowLayout.extended))
    }

    @Test
    fun guideGeometry() {
        // A 200×100 rect with its origin at (100, 50).
        val rect = Rect(100f, 50f, 300f, 150f)
        // A horizontal guide across the middle, at y 100.
        val guide = Guide(a = NormalizedPoint(0.0, 0.5), b = NormalizedPoint(1.0, 0.5), colorIndex = 0L)
        // 100 + 0.5 × 200 = 200 and 50 + 0.25 × 100 = 75.
        assertEquals(Offset(200f, 75f), GuideGeometry.point(NormalizedPoint(0.5, 0.25), rect))
        assertEquals(NormalizedPoint(0.5, 0.25), GuideGeometry.normalized(Offset(200f, 75f), rect))
        // A zero-width rect gives the origin instead of dividing by zero.
        assertEquals(NormalizedPoint(0.0, 0.0), GuideGeometry.normalized(Offset(200f, 75f), Rect(0f, 0f, 0f, 10f)))
        // Ends win over the body; away from the selected guide a new one is drawn.
        assertEquals(GuideDrag.movingEnd(guide.id, isSecondEnd = false), GuideGeometry.begin(Offset(105f, 100f), guide, rect, 10f))
        assertEquals(GuideDrag.movingEnd(guide.id, isSecondEnd = true), GuideGeometry.begin(Offset(295f, 100f), guide, rect, 10f))
        // A point 5 px off the body grabs the whole guide, while 30 px off starts a new one.
        assertIs<GuideDrag.movingWhole>(GuideGeometry.begin(Offset(200f, 105f), guide, rect, 10f))
        assertIs<GuideDrag.drawing>(GuideGeometry.begin(Offset(200f, 130f), guide, rect, 10f))
        // With no selected guide every drag draws.
        assertIs<GuideDrag.drawing>(GuideGeometry.begin(Offset(105f, 100f), null, rect, 10f))
        // The distance is to the segment, so a point past an end measures to that end.
        assertEquals(50f, GuideGeometry.distance(Offset(350f, 100f), guide, rect))
        // The lower guide runs at y 110.
        val lower = guide.copy(id = Uuid.random(), a = NormalizedPoint(0.0, 0.6), b = NormalizedPoint(1.0, 0.6))
        // y 108 is 8 px from the first guide and 2 px from the lower one, so the lower one wins.
        assertEquals(lower.id, GuideGeometry.nearest(Offset(200f, 108f), GuideSet(listOf(guide, lower)), rect, 10f))
        // y 130 is 20 px from the lower guide, beyond the 10 px reach.
        assertNull(GuideGeometry.nearest(Offset(200f, 130f), GuideSet(listOf(guide, lower)), rect, 10f))
        // The palette stays inside the rect: half extents of a third and a sixth of it.
        assertEquals(Offset(200f - 200f / 3f + 200f / 3f, 50f + 100f / 6f), GuideGeometry.paletteAnchor(guide, rect, 1f))
    }
}
