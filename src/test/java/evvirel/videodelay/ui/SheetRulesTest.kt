/*
 * Covers the formatting used by the gallery, settings and stats sheets. The gallery groups takes
 * by calendar day in the system zone and names those days; it also formats durations and byte
 * counts. Settings pick a site language, word the buffer and quality lines, and map link and
 * thermal states to keys. Stats format numbers and decide when ranges and changes show and how
 * charts scale. Timestamps are epoch seconds as Double, built from local midnights so day
 * boundaries follow the calendar's zone.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.CaptureProfile
import evvirel.videodelay.domain.DayCalendar
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.LinkTransport
import evvirel.videodelay.domain.PipelineSnapshot
import evvirel.videodelay.domain.TakeID
import evvirel.videodelay.domain.TakeOrigin
import evvirel.videodelay.domain.ThermalLevel
import evvirel.videodelay.ui.localization.Localizer
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.uuid.Uuid

class SheetRulesTest {
    /**
     * One zone feeds both the calendar and start(), so midnights and grouping agree wherever the
     * tests run.
     */
    private val zone = ZoneId.systemDefault()
    private val calendar = DayCalendar(zone)
    private val words = mapOf("GALLERY.today" to "Today", "GALLERY.yesterday" to "Yesterday")

    private fun start(month: Int, day: Int) = LocalDate.of(2025, month, day).atStartOfDay(zone).toEpochSecond().toDouble()

    private fun take(at: Double) = KeptTake(TakeID(Uuid.random()), "take.mov", at, TakeOrigin.recorded)

    @Test
    fun `gallery groups consecutive takes by day and names the days`() {
        // 80,000 s after midnight is still within that day.
        val takes = listOf(start(3, 5) + 60, start(3, 5) + 30, start(3, 4) + 80_000, start(3, 5) + 10).map(::take)
        val days = GalleryRules.days(takes, calendar)
        // Only neighbouring takes merge, so the last take on the 5th starts a third group. Each
        // group's key is that day's midnight.
        assertEquals(listOf(start(3, 5), start(3, 4), start(3, 5)), days.map { it.first })
        assertEquals(listOf(takes.take(2), takes.subList(2, 3), takes.subList(3, 4)), days.map { it.second })
        // now is 15:00 on the 5th.
        val now = start(3, 5) + 15 * 3600
        val en = Localizer("en", words)
        assertEquals("Today", GalleryRules.heading(start(3, 5), now, calendar, en))
        assertEquals("Yesterday", GalleryRules.heading(start(3, 4), now, calendar, en))
        // Older days get the weekday, day and month. The French form is capitalised.
        assertEquals("Monday 3 March", GalleryRules.heading(start(3, 3), now, calendar, en))
        assertEquals("Lundi 3 mars", GalleryRules.heading(start(3, 3), now, calendar, Localizer("fr", words)))
    }

    @Test
    fun `gallery durations round before splitting and byte counts change unit at each thousand`() {
        // Seconds are rounded before splitting: 119.6 becomes 120, which shows as 2:00, not 1:60.
        assertEquals(listOf("0:00", "0:59", "2:00", "2:05"), listOf(0.0, 59.4, 119.6, 125.4).map(GalleryRules::duration))
        // Units step every 1000, not every 1024. 999,600 B stays "1000 kB" because the unit is
        // chosen before rounding. 2,345,000,000 B keeps two decimals.
        assertEquals(
            listOf("999 B", "1 kB", "1000 kB", "1.5 MB", "2.35 GB"),
            listOf(999L, 1_000L, 999_600L, 1_500_000L, 2_345_000_000L).map { GalleryRules.byteCount(it, Locale.ENGLISH) },
        )
        assertEquals("1,5 MB", GalleryRules.byteCount(1_500_000L, Locale.FRENCH))
    }

    @Test
    fun `settings pick the site language and word the pipeline, quality and link`() {
        // The region is dropped from the language tag, and an unsupported language falls back to
        // English.
        assertEquals("https://site.example/fr/privacy", SettingsRules.sitePage("fr-CA", "privacy"))
        assertEquals("https://site.example/en/terms", SettingsRules.sitePage("de", "terms"))
        // Binary megabytes: 2,600,000 bytes are 2.48 MB, not 2.6.
        assertEquals("12 s · 2 MB", SettingsRules.buffered(PipelineSnapshot(bufferedSeconds = 12.4, bufferedBytes = 2_600_000L)))
        // 10.9 Mbit/s shows as 10, so the bit rate is truncated.
        assertEquals("1080p · 30 fps · 10 Mbit/s", SettingsRules.quality(CaptureProfile(1080L, 30L, 10_900_000L)))
        assertEquals(
            listOf("SENSOR.transportP2P", "SENSOR.transportLAN", "SENSOR.notConnected"),
            listOf(LinkTransport.peerToPeer, LinkTransport.localNetwork, null).map(SettingsRules::transport),
        )
        // 1999 b/s likewise shows as 1 kb/s.
        assertEquals("1 kb/s", SettingsRules.outgoing(1_999L))
        assertEquals(
            listOf("SETTINGS.thermalCool", "SETTINGS.thermalWarm", "SETTINGS.thermalHot", "SETTINGS.thermalCritical"),
            ThermalLevel.entries.map(SettingsRules::thermal),
        )
    }

    @Test
    fun `stats word days, show ranges and changes only once rounded, and scale the charts`() {
        assertEquals("Mar 5", StatsRules.shortDay(start(3, 5), Locale.ENGLISH))
        assertEquals("5 mars", StatsRules.longDay(start(3, 5), Locale.FRENCH))
        assertEquals("212,5", StatsRules.number(212.46, Locale.FRENCH, 1))
        // A range shows only when its ends differ once rounded. 199.6 and 200.4 both round to 200,
        // while 199.4 and 200.6 round to 199 and 201.
        assertEquals(false, StatsRules.showsRange(ArcheryStats.Speed(0.0, 200.0, 199.6, 200.4, 2), Locale.ENGLISH))
        assertEquals(true, StatsRules.showsRange(ArcheryStats.Speed(0.0, 200.0, 199.4, 200.6, 2), Locale.ENGLISH))
        // Ties go away from zero.
        assertEquals(listOf(3.0, -3.0, 0.0), listOf(2.5, -2.5, 0.4).map(StatsRules::roundedChange))
        // The step doubles once the span goes past 100: a span of 100 gives 10 and 100.5 gives 20.
        assertEquals(listOf(10.0, 20.0), listOf(150.0..250.0, 150.0..250.5).map(StatsRules::dialStep))
        // Builds a session whose mean is the midpoint of its shortest and longest holds.
        fun hold(shortest: Double, longest: Double) = ArcheryStats.HoldSession(0.0, (shortest + longest) / 2, shortest, longest)
        // With no sessions the domain defaults to 0..4.
        assertEquals(0.0..4.0, StatsRules.holdDomain(emptyList()))
        assertEquals(1.0..4.0, StatsRules.holdDomain(listOf(hold(2.3, 2.6))))
        assertEquals(0.0..11.0, StatsRules.holdDomain(listOf(hold(0.2, 3.0), hold(4.0, 9.7))))
    }
}
