/*
 * Pins down the domain's value rules with direct assertions. It covers tick arithmetic and
 * conversions, rounding that sends ties away from zero, delay limits and quality filtering, lens
 * zoom clamping, pairing anchors with releases into holds, and palette contrast. It also checks
 * that every localisation key the builders return is in the catalogue. Each test builds its own
 * inputs and no state is shared, so the tests may run in any order.
 */
package evvirel.videodelay.domain

import evvirel.videodelay.ui.localization.CatalogStrings
import kotlin.math.pow
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DomainRulesTest {

    @Test
    fun ticksAndSpansAddSubtractAndConvert() {
        val first = Ticks(1_000L)
        // The 2.5 s span comes from the fractional constructor. The next lines check that adding
        // it to a tick and then subtracting that tick gives back an equal span, and that ordering
        // works on the result.
        val span = TickSpan.seconds(2.5)
        assertEquals(2.5, span.seconds)
        assertEquals(span, (first + span) - first)
        assertTrue(first + span > first)
        // Whole-second and fractional constructors must agree when given the same amount.
        assertEquals(TickSpan.seconds(3.0), TickSpan.seconds(3L))
        // A span built from 2.5 s holds a whole tick count, because its Long and Double readings
        // are equal.
        assertEquals(span.toLong().toDouble(), span.toDouble())
        assertTrue(TickSpan.seconds(1L) < TickSpan.seconds(2L))
    }

    @Test
    fun swiftRoundedTiesAwayFromZero() {
        // Ties go away from zero: 2.5 gives 3 and -2.5 gives -3. Math.rint would give 2 and -2.
        assertEquals(3.0, 2.5.swiftRounded())
        assertEquals(-3.0, (-2.5).swiftRounded())
        assertEquals(1.0, swiftRounded(0.5))
        // 0.49999999999999994 is the largest double below 0.5. Adding 0.5 and flooring would give
        // 1.0, so this case rejects that shortcut.
        assertEquals(0.0, swiftRounded(0.49999999999999994))
        assertEquals(2.0, 2.4.swiftRounded())
        assertEquals(19.0, swiftRounded(18.94))
        // The Float overload follows the same tie rule.
        assertEquals(3.0, 2.5f.swiftRounded())
        // NaN and infinities pass through unchanged.
        assertTrue(swiftRounded(Double.NaN).isNaN())
        assertEquals(Double.NEGATIVE_INFINITY, swiftRounded(Double.NEGATIVE_INFINITY))
    }

    @Test
    fun delayLimitsAreWholeSecondsAndQualityChoicesFollowTheCamera() {
        val min = SessionState.minimumDelay.seconds
        val max = SessionState.maximumDelay.seconds
        assertTrue(min < max)
        // Both limits must equal their own rounding, so they are whole seconds.
        assertEquals(min, min.swiftRounded())
        assertEquals(max, max.swiftRounded())
        assertTrue(SessionState().longestDelay <= SessionState.maximumDelay)

        // The list is deliberately out of resolution order.
        val all = listOf(VideoQuality.uhd2160, VideoQuality.hd720, VideoQuality.hd1080)
        val state = SessionState(supportedQualities = setOf(VideoQuality.hd1080, VideoQuality.hd720))
        // The result keeps the order of the argument and drops uhd2160, which is not in the
        // supported set.
        assertEquals(listOf(VideoQuality.hd720, VideoQuality.hd1080), state.qualityChoices(all))
        assertEquals(emptyList(), state.qualityChoices(emptyList()))
    }

    @Test
    fun lensesZoomClampAndActiveStop() {
        // The stops are given unsorted.
        val lenses = CameraLenses(stops = listOf(2.0, 0.5, 1.0), minimumZoom = 0.5, maximumZoom = 6.0)
        assertTrue(lenses.isZoomable)
        assertFalse(CameraLenses().isZoomable)
        // At zoom 1.5 the expected stop is 1.0, not 2.0, which lies above the zoom.
        assertEquals(1.0, lenses.activeStop(1.5))
        // A zoom below every stop falls back to the smallest stop, 0.5.
        assertEquals(0.5, lenses.activeStop(0.2))
        assertEquals(6.0, lenses.clamp(9.0))
        // tenths rounds 1.25 up to 1.3.
        assertEquals(1.3, CameraLenses.tenths(1.25))
    }

    @Test
    fun holdsPairEachAnchorWithTheNextRelease() {
        // Converts whole seconds into ticks.
        fun at(s: Long) = Ticks(s * TickSpan.PER_SECOND)
        // The list is out of time order. The anchor at 3 s still pairs with the release at 5 s,
        // and the anchor at 8 s has no later release, so it yields no hold.
        val moments = listOf(
            KeyMoment(at(5), KeyMomentKind.release, true),
            KeyMoment(at(3), KeyMomentKind.anchor, true),
            KeyMoment(at(6), KeyMomentKind.release, false),
            KeyMoment(at(8), KeyMomentKind.anchor, false),
        )
        val holds = KeyMomentHold.holds(moments)
        assertEquals(listOf(KeyMomentHold(at(3), at(5))), holds)
        // The duration is 5 s minus 3 s, which is 2 s.
        assertEquals(2.0, holds.single().duration.seconds)
    }

    @Test
    fun palettesKeepTextReadable() {
        // This is sRGB relative luminance: each channel is linearised, then weighted 0.2126,
        // 0.7152 and 0.0722.
        fun luminance(c: RGBA) = listOf(c.red, c.green, c.blue)
            .map { if (it <= 0.04045) it / 12.92 else ((it + 0.055) / 1.055).pow(2.4) }
            .let { 0.2126 * it[0] + 0.7152 * it[1] + 0.0722 * it[2] }
        // This is the WCAG contrast ratio, (lighter + 0.05) / (darker + 0.05).
        fun contrast(a: RGBA, b: RGBA) = (maxOf(luminance(a), luminance(b)) + 0.05) / (minOf(luminance(a), luminance(b)) + 0.05)
        val white = RGBA(1.0, 1.0, 1.0)
        for (dark in listOf(true, false)) {
            val p = Palette.resolved(dark)
            // In the dark palette the solid control is itself dark, so its red channel is below
            // one half.
            assertEquals(dark, p.solidControl.red < 0.5)
            // 4.5 is the WCAG AA threshold for body text on both the window and panel backgrounds.
            assertTrue(contrast(p.onGlass, p.window) >= 4.5 && contrast(p.onGlass, p.panel) >= 4.5)
            // White over the accent and record colours only needs 3.0, the WCAG threshold for
            // large text and UI parts.
            assertTrue(contrast(white, p.accent) >= 3.0 && contrast(white, p.record) >= 3.0)
            // Guide colour indices wrap, so index guides.size gives the same colour as index 0.
            assertEquals(p.guideColor(0), p.guideColor(p.guides.size.toLong()))
        }
    }

    @Test
    fun everyKeyTheBuildersReturnIsInTheCatalogue() {
        // Collects the key each builder returns, once per enum case or layout shape. The arguments
        // are arbitrary because only the key is checked.
        val keys = buildList {
            with(L.Console) {
                addAll(listOf(badgeRunning(1), announceTooHot(""), announceCameraUnavailable(""), announceUnsupported("")))
                addAll(listOf(connected(1), connected(2), proposeLayout(2), seconds(1), slotsFree(1)))
                // Covers every ConsoleLayout shape, including every SecondaryEdge and both values
                // of each band flag.
                val layouts = listOf(ConsoleLayout.full, ConsoleLayout.focus(EmplacementID.allCases.first()),
                    ConsoleLayout.sideBySide, ConsoleLayout.stacked, ConsoleLayout.grid2x2) +
                    SecondaryEdge.entries.map { ConsoleLayout.oneAndTwo(it) } +
                    listOf(true, false).flatMap { listOf(ConsoleLayout.columnsOfTwo(it), ConsoleLayout.rowsOfTwo(it)) }
                layouts.forEach { add(layoutName(it)) }
                GridSpec.Strength.allCases.forEach { add(gridStrength(it)) }
            }
            add(L.Delay.spoken(1))
            add(L.Gallery.takeOf(""))
            KeyMomentKind.entries.forEach { add(L.Moment.shortName(it)) }
            Sport.allCases.forEach { add(L.Questionnaire.sport(it)) }
            SocialNetwork.allCases.forEach { add(L.Questionnaire.social(it)) }
            DiscoverySource.allCases.forEach { add(L.Questionnaire.source(it)) }
            add(L.Questionnaire.step(1, 2))
            addAll(listOf(L.Record.saved(1), L.Record.savedShort(1, "")))
            addAll(listOf(L.Sensor.sending(""), L.Sensor.slot(1), L.Sensor.freeSlots(1)))
            RefusalCode.entries.forEach { add(L.Sensor.refused(it)) }
            addAll(listOf(L.Speed.value(""), L.Speed.forgotten(""), L.Speed.atDistance(""), L.Speed.cost("", "")))
            listOf(ArrowSoundAbstention.implausible(1.0), ArrowSoundAbstention.incoherent(1.0), ArrowSoundAbstention.ambiguous,
                ArrowSoundAbstention.negativeFlight, ArrowSoundAbstention.noPair).forEach { add(L.Speed.reason(it, null)) }
            add(L.Status.filling(1))
            add(L.Zoom.spoken(""))
        }
        // The comparison is against an empty list rather than a boolean, so a failure prints the
        // missing keys.
        assertEquals(emptyList(), keys.filterNot { it in CatalogStrings.ids })
    }
}
