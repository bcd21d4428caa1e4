/*
 * Formats numbers and month-and-day dates for the statistics screens and derives axis scales for
 * the dial and hold charts. Dates are rendered in the system time zone, with the order of day and
 * month depending on the locale. The hold domain pads the observed range and keeps it at least two
 * units wide.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.swiftRounded
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

/** Formatting and scale helpers for the statistics screens. */
object StatsRules {
    const val BARLESS = 0.15

    fun number(value: Double, locale: Locale, digits: Int = 0): String =
        "%.${digits}f".format(locale, value)

    // Days are shifted to noon before formatting.
    fun shortDay(day: Double, locale: Locale): String = date(day + 43200, locale, "MMM")
    fun longDay(day: Double, locale: Locale): String = date(day + 43200, locale, "MMMM")
    fun shortDate(instant: Double, locale: Locale): String = date(instant, locale, "MMM")

    private fun date(seconds: Double, locale: Locale, month: String): String {
        // toLong drops fractional seconds before the conversion.
        val date = Instant.ofEpochSecond(seconds.toLong()).atZone(ZoneId.systemDefault())
        // English puts the month first ("Mar 5"), while other languages put the day first ("5
        // Mar").
        val pattern = if (locale.language == "en") "$month d" else "d $month"
        return DateTimeFormatter.ofPattern(pattern, locale).format(date)
    }

    fun showsRange(speed: ArcheryStats.Speed, locale: Locale): Boolean =
        number(speed.slowest, locale) != number(speed.fastest, locale)

    fun roundedChange(change: Double): Double = swiftRounded(change)

    fun dialStep(scale: ClosedFloatingPointRange<Double>): Double =
        if (scale.endInclusive - scale.start > 100) 20.0 else 10.0

    fun holdDomain(holds: List<ArcheryStats.HoldSession>): ClosedFloatingPointRange<Double> {
        // An empty list falls back to 1 and 3, which yields 0..4.
        var low = holds.minOfOrNull { it.shortest } ?: 1.0
        var high = holds.maxOfOrNull { it.longest } ?: 3.0
        low = maxOf(0.0, floor(low - 0.5))
        // For instance, 2.3 and 2.6 give low = floor(1.8) = 1 and high = max(3, ceil(3.1)) = 4, so
        // the domain is 1..4.
        high = maxOf(low + 2, ceil(high + 0.5))
        return low..high
    }
}
