/*
 * Exercises the review screen's pure helpers. These fit and dock the picture, step the playback
 * rate, and name where a take came from. They also map ticks to timeline x and back, snap to key
 * moments, thin markers, place labels, lay out holds, and handle the arrow-speed field rules. A
 * small Localizer holds only the keys these rules fill in. The origin test builds TakeGallery and
 * AppContainerApi as reflection proxies, so only the methods the rule calls need to answer.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import evvirel.videodelay.application.ArrowSpeedReading
import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.domain.ArrowSoundAbstention
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.Flight
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.KeyMoment
import evvirel.videodelay.domain.KeyMomentKind
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.TakeID
import evvirel.videodelay.domain.TakeOrigin
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.Ticks
import evvirel.videodelay.ui.localization.Localizer
import java.lang.reflect.Proxy
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.uuid.Uuid

class ReviewRulesTest {
    /**
     * English strings whose %s slots the speed and gallery rules fill.
     */
    private val strings = Localizer(
        "en",
        mapOf(
            "GALLERY.fromPhotos" to "From Photos",
            "SPEED.value" to "%s km/h",
            "SPEED.forgotten" to "(+%s km/h)",
            "SPEED.atDistance" to "at %s m",
            "SPEED.pointAheadHint" to "Point ahead.",
            "SPEED.phoneToTargetHint" to "To target.",
            "SPEED.compute" to "Compute",
            "SPEED.implausible" to "Implausible",
            "SPEED.notMeasured" to "Not measured",
            "SPEED.reason.incoherent" to "Spread %s",
            "SPEED.reason.noPair" to "No pair",
        ),
    )

    /**
     * Moments are confirmed unless a case says otherwise.
     */
    private fun moment(at: Long, kind: KeyMomentKind, confirmed: Boolean = true) = KeyMoment(Ticks(at), kind, confirmed)

    @Test
    fun `review fits the picture, docks it and cycles the rates`() {
        // Scale 0.5 turns 1920×1080 into 960×540, centred vertically at (960 - 540) / 2 = 210.
        assertEquals(Rect(0f, 210f, 960f, 750f), ReviewRules.fit(1920, 1080, Size(960f, 960f)))
        // A zero source width falls back to the whole area.
        assertEquals(Rect(0f, 0f, 960f, 960f), ReviewRules.fit(0, 1080, Size(960f, 960f)))
        // Centred in the height left above the dock: (1000 - 540 - 160) / 2.
        assertEquals(Rect(0f, 150f, 960f, 690f), ReviewRules.dockedFit(1920, 1080, Size(960f, 1000f), 160f))
        // 0.25 goes to 0.5, 0.5 goes to 1.0 and 1.0 goes to 0.1. A rate off the cycle, such as
        // 0.3, goes to 0.1, while 0.5 plus a rounding error still counts as 0.5.
        assertEquals(listOf(0.5, 0.1, 0.1, 1.0), listOf(0.25, 1.0, 0.3, 0.5 + 1e-12).map(ReviewRules::nextSpeed))
        // Labels drop trailing zeros.
        assertEquals(listOf("1x", "0.25x", "0.1x"), listOf(1.0, 0.25, 0.1).map(ReviewRules::speedLabel))
    }

    @Test
    fun `origin names photos imports and hides unsaved or missing takes`() {
        val photosTake = TakeID(Uuid.random())
        // Any method whose name starts with "take" and whose first argument is the photos take's
        // uuid returns a photos-origin KeptTake. Every other call returns null.
        val gallery = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TakeGallery::class.java)) { _, method, args ->
            if (method.name.startsWith("take") && args?.first() == photosTake.uuid) KeptTake(photosTake, "clip", 0.0, TakeOrigin.photos) else null
        } as TakeGallery
        // Only getGallery, the getter of the gallery property, answers.
        val container = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppContainerApi::class.java)) { _, method, _ ->
            if (method.name == "getGallery") gallery else null
        } as AppContainerApi
        fun origin(source: ReviewSource) = ReviewRules.origin(ReviewSubject("clip", source), container, strings)
        // Unsaved takes get no origin. A photos source, or a gallery take whose origin is photos,
        // gets the photos label. An id the gallery does not know gives null.
        assertNull(origin(ReviewSource.unsaved))
        assertEquals("From Photos", origin(ReviewSource.photos))
        assertEquals("From Photos", origin(ReviewSource.gallery(photosTake)))
        assertNull(origin(ReviewSource.gallery(TakeID(Uuid.random()))))
    }

    @Test
    fun `timeline maps instants, snaps to moments and styles markers`() {
        val first = Ticks(1000)
        val span = TickSpan(200)
        // (1050 - 1000) / 200 × 400 = 100.
        assertEquals(100f, TimelineRules.x(Ticks(1050), 400f, first, span))
        // Instants past the span are clamped to the width.
        assertEquals(400f, TimelineRules.x(Ticks(5000), 400f, first, span))
        // A zero span is taken as one tick, so the instant lands past the end instead of dividing by zero.
        assertEquals(400f, TimelineRules.x(Ticks(1050), 400f, first, TickSpan(0)))
        // 200 / 400 × 200 + 1000 = 1100.
        assertEquals(Ticks(1100), TimelineRules.instant(200f, 400f, first, span))
        // A zero width returns the first instant.
        assertEquals(first, TimelineRules.instant(200f, 0f, first, span))
        val moments = listOf(moment(1150, KeyMomentKind.impact), moment(1050, KeyMomentKind.release, confirmed = false), moment(1100, KeyMomentKind.anchor))
        // x 190 is 10 px from the anchor at x 200, within the 12 px reach. The unconfirmed release
        // sits at x 100.
        assertEquals(Ticks(1100), TimelineRules.nearestMoment(moments, first, span, 190f, 400f, 12f))
        // The nearest moment to x 350 is the impact at x 300, which is beyond 12 px.
        assertNull(TimelineRules.nearestMoment(moments, first, span, 350f, 400f, 12f))
        // The input is out of time order, but the styles come out in time order: the unconfirmed
        // release is provisional, the anchor is settled, and the impact has its own style.
        assertEquals(
            listOf(TimelineMarker.Style.provisional, TimelineMarker.Style.settled, TimelineMarker.Style.impact),
            TimelineRules.markers(moments) { it.name }.map { it.style },
        )
        // null and a full fraction give no width. Negative fractions clamp to 0, and half gives
        // half of 400.
        assertEquals(listOf(null, null, 0f, 200f), listOf(null, 1.0, -0.5, 0.5).map { TimelineRules.analysedWidth(it, 400f) })
        // 500,000 ticks of a 2,000,000 span read as 0.50 of 2.00 s. The zero-based frame 2 shows
        // as 3 of 60.
        assertEquals("0.50 / 2.00 s   3 / 60", TimelineRules.readout(Ticks(500_000), 2, Ticks(0), TickSpan(2_000_000), 60))
        // A negative instant reads as 0.00, and a null frame drops the frame count.
        assertEquals("0.00 / 2.00 s", TimelineRules.readout(Ticks(-5), null, Ticks(0), TickSpan(2_000_000), 60))
        // Hold labels use the locale's decimal separator.
        assertEquals(listOf("1,50 s"), TimelineRules.holds(listOf(moment(0, KeyMomentKind.anchor), moment(1_500_000, KeyMomentKind.release)), Locale.FRANCE).map { it.label })
    }

    @Test
    fun `timeline merges markers and places labels without overlap`() {
        fun marker(at: Long, style: TimelineMarker.Style) = TimelineMarker(Ticks(at), "m$at", style)
        val markers = listOf(marker(0, TimelineMarker.Style.settled), marker(3, TimelineMarker.Style.settled), marker(6, TimelineMarker.Style.settled), marker(20, TimelineMarker.Style.impact))
        // Spacing is measured from the last kept marker: 0 kept, 3 dropped, 6 kept.
        val drawn = TimelineRules.drawn(markers, 100f, Ticks(0), TickSpan(100), 5f)
        assertEquals(listOf(0f, 6f, 20f), drawn.map { it.first })
        val placed = TimelineRules.labels(drawn, 100f, 2f, 28f) { 10f }
        // The first label is clamped to 0 (width 12); the second is pushed right but within drift; impact goes below.
        assertEquals(listOf(0f to false, 14f to false, 14f to true), placed.map { it.left to it.below })
        // With a small drift the pushed label is dropped; the impact row keeps its own running end.
        assertEquals(listOf(0f to false, 14f to true), TimelineRules.labels(drawn, 100f, 2f, 3f) { 10f }.map { it.left to it.below })
        val impact = PlacedLabel("i", 50f, 10f, below = true)
        // Only the 10..60 hold yields a layout.
        val layouts = TimelineRules.holdLayouts(
            listOf(TimelineHold(Ticks(10), Ticks(60), "h"), TimelineHold(Ticks(70), Ticks(72), "short")),
            100f, Ticks(0), TickSpan(100), listOf(impact),
        ) { 8f }
        assertEquals(1, layouts.size)
        // The label (width 10) would sit at 30..40, clear of the impact; the end cap at 60 is hidden by it.
        assertEquals(listOf(10f), layouts.single().ticks)
        assertEquals(30f, layouts.single().label.left)
        // The bar stops 3 px before the label at 30..40 and again 3 px before the impact label at
        // 50.
        assertEquals(listOf(10f to 27f, 43f to 47f), layouts.single().segments)
    }

    @Test
    fun `arrow speed nudges land on steps inside the ranges`() {
        // Nudging rounds to the step grid and then steps: 17.94 goes to 19, not 18.94.
        assertEquals(19.0, ArrowSpeedRules.nudge(SpeedField.distance, 17.94, 1))
        assertEquals(0.30, ArrowSpeedRules.nudge(SpeedField.pointAhead, 0.23, 1), 1e-9)
        // Nudges stop at the ends of the range: 150 going up, -30 going down, and 0 going down
        // from 0.2.
        assertEquals(150.0, ArrowSpeedRules.nudge(SpeedField.distance, 150.0, 1))
        assertEquals(-30.0, ArrowSpeedRules.nudge(SpeedField.temperature, -30.0, -1))
        assertEquals(0.0, ArrowSpeedRules.nudge(SpeedField.phoneToArcher, 0.2, -1))
        assertEquals(3.0..150.0, ArrowSpeedRules.range(SpeedField.distance))
    }

    @Test
    fun `arrow speed formats, parses and settles field values`() {
        // At most one decimal, with a trailing .0 dropped, so 17.96 shows as 18.
        assertEquals(listOf("18", "17.9"), listOf(17.96, 17.94).map { ArrowSpeedRules.formatUpToOne(it, Locale.ROOT) })
        assertEquals("17,9", ArrowSpeedRules.formatUpToOne(17.94, Locale.FRANCE))
        // The point-ahead value is stored in metres but shown in centimetres: 0.6 becomes 60 cm.
        assertEquals(
            listOf("18 m", "60 cm", "22 °C"),
            listOf(SpeedField.distance to 18.0, SpeedField.pointAhead to 0.6, SpeedField.temperature to 22.0).map { (f, v) -> ArrowSpeedRules.shown(f, v, Locale.ROOT) },
        )
        // slip gives one fixed string per field, in that field's own unit.
        assertEquals(listOf("25 cm", "0.5 m", "5 °C"), listOf(SpeedField.distance, SpeedField.phoneToArcher, SpeedField.temperature).map { ArrowSpeedRules.slip(it, Locale.ROOT) })
        // A comma decimal and surrounding spaces are accepted.
        assertEquals(1.5, ArrowSpeedRules.parse(SpeedField.phoneToArcher, " 1,5 "))
        // The point-ahead value is typed in centimetres, so 50 parses to 0.5.
        assertEquals(0.5, ArrowSpeedRules.parse(SpeedField.pointAhead, "50"))
        // parse clamps values above the range, and text with two decimal points is rejected.
        assertEquals(150.0, ArrowSpeedRules.parse(SpeedField.distance, "500"))
        assertNull(ArrowSpeedRules.parse(SpeedField.distance, "1.2.3"))
        // settle returns the clamped value as text. The 151 cm point-ahead caps at 150.
        assertEquals("150", ArrowSpeedRules.settle(SpeedField.distance, "200", Locale.ROOT))
        assertEquals("150", ArrowSpeedRules.settle(SpeedField.pointAhead, "151", Locale.ROOT))
        // Below the distance minimum of 3, settle returns null rather than clamping.
        assertNull(ArrowSpeedRules.settle(SpeedField.distance, "2", Locale.ROOT))
        // Editable text is rounded in the displayed unit: 0.234 m becomes 23 cm and 21.6 °C
        // becomes 22.
        assertEquals(listOf("23", "22", "18"), listOf(SpeedField.pointAhead to 0.234, SpeedField.temperature to 21.6, SpeedField.distance to 18.0).map { (f, v) -> ArrowSpeedRules.editable(f, v, Locale.ROOT) })
    }

    @Test
    fun `arrow speed hints, reasons and chip`() {
        // 180 km/h over 18 - 0.6 m: the point ahead costs 180 * 0.6 / 17.4 = 6.2 km/h.
        assertEquals("Point ahead. (+6.2 km/h)", ArrowSpeedRules.hint(SpeedField.pointAhead, 18.0, 0.6, 180.0, strings))
        // A distance shorter than the point ahead adds no cost to the hint.
        assertEquals("Point ahead.", ArrowSpeedRules.hint(SpeedField.pointAhead, 0.5, 0.6, 180.0, strings))
        assertEquals("To target.", ArrowSpeedRules.hint(SpeedField.phoneToTarget, 18.0, 0.6, 180.0, strings))
        // Distance has no hint.
        assertNull(ArrowSpeedRules.hint(SpeedField.distance, 18.0, 0.6, 180.0, strings))
        // reasonTitle returns a key: implausible has its own, and other abstentions share
        // notMeasured.
        assertEquals("SPEED.implausible", ArrowSpeedRules.reasonTitle(ArrowSoundAbstention.implausible(400.0)))
        assertEquals("SPEED.notMeasured", ArrowSpeedRules.reasonTitle(ArrowSoundAbstention.noPair))
        // The spread 12.4 is shown rounded to 12.
        assertEquals("Spread 12", ArrowSpeedRules.reason(ArrowSoundAbstention.incoherent(12.4), strings))
        assertEquals("No pair", ArrowSpeedRules.reason(ArrowSoundAbstention.noPair, strings))
        val setup = ArrowSpeedSetup(18.0, 0.6, 2.0, null, 22.0)
        // An unavailable reading gets no chip.
        assertNull(ArrowSpeedRules.chip(ArrowSpeedReading.unavailable, strings))
        assertEquals("Compute" to ArrowSpeedRules.ChipTone.accent, ArrowSpeedRules.chip(ArrowSpeedReading.needsSetup, strings))
        // A measured 187.6 shows as 188, in the gold tone.
        assertEquals("188 km/h" to ArrowSpeedRules.ChipTone.gold, ArrowSpeedRules.chip(ArrowSpeedReading.measured(Flight(187.6)), strings))
        assertEquals("Implausible" to ArrowSpeedRules.ChipTone.quiet, ArrowSpeedRules.chip(ArrowSpeedReading.abstained(ArrowSoundAbstention.implausible(400.0)), strings))
        // The distance appears only for a measured reading that has a setup.
        assertEquals("at 18 m", ArrowSpeedRules.chipDistance(ArrowSpeedReading.measured(Flight(187.6)), setup, strings))
        assertNull(ArrowSpeedRules.chipDistance(ArrowSpeedReading.needsSetup, setup, strings))
        assertNull(ArrowSpeedRules.chipDistance(ArrowSpeedReading.measured(Flight(187.6)), null, strings))
    }
}
