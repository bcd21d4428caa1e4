/*
 * Renders archery stats as a sheet with up to two sections. Each section appears only when its
 * list is non-empty. The speed section lists best, typical and change figures, then one RangeRow
 * per day on a shared axis from speedScale. The hold section gives one RangeRow per session on a
 * shared axis from StatsRules.holdDomain. The helpers format a speed with its unit, build the
 * spoken description of a row, and draw a row's bar and dot.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.localization.Localizer
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * The archery figures of the kept takes: the best and typical speed with the latest day's change,
 * each day's speeds, and the hold of each session.
 */
@Composable
fun StatsSheet(stats: ArcheryStats, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    val locale = strings.locale
    SectionsSheet(strings["STATS.title"], onDismiss) {
        // This check also keeps speedScale from calling minOf on an empty list, which would throw.
        if (stats.speeds.isNotEmpty()) {
            Section(strings["STATS.speed"], footer = strings["STATS.source"]) {
                // A missing best or typical value simply drops its row. Each later figure draws a
                // divider above itself.
                stats.best?.let { Figure(strings["STATS.best"], speed(it, strings)) }
                stats.usual?.let {
                    Divider()
                    Figure(strings["STATS.typical"], speed(it, strings))
                }
                stats.change?.let { change ->
                    // The change is judged once rounded, so a fraction of a km/h reads as usual.
                    val rounded = StatsRules.roundedChange(change)
                    Divider()
                    // The sign of the rounded change picks the wording, and the value shows only
                    // the size of the change. For example, -3.0 reads as "slower" with a speed of
                    // 3. A rounded zero shows the usual wording with an empty value.
                    Figure(
                        strings[
                            when {
                                rounded > 0 -> "STATS.faster"
                                rounded < 0 -> "STATS.slower"
                                else -> "STATS.usual"
                            },
                        ],
                        if (rounded == 0.0) "" else speed(abs(rounded), strings),
                    )
                }
                // The scale is computed once, so every day's bar is drawn on the same axis and
                // bars can be compared.
                val scale = speedScale(stats.speeds)
                // Every day row gets a divider, including the first, because figures come above
                // it.
                stats.speeds.forEach { day ->
                    Divider()
                    // When showsRange is false, the row loses both the range text and the bar.
                    // Only the dot at the average remains.
                    val range = if (StatsRules.showsRange(day, locale)) {
                        "${StatsRules.number(day.slowest, locale)}–${StatsRules.number(day.fastest, locale)}"
                    } else null
                    RangeRow(
                        StatsRules.shortDay(day.day, locale),
                        describe(strings, StatsRules.longDay(day.day, locale), speed(day.average, strings), range),
                        speed(day.average, strings),
                        if (range != null) day.slowest..day.fastest else null,
                        day.average,
                        scale,
                    )
                }
            }
        }
        if (stats.holds.isNotEmpty()) {
            Section(strings["STATS.hold"], footer = strings["STATS.holdLegend"]) {
                // All sessions share one domain, so their bars line up.
                val domain = StatsRules.holdDomain(stats.holds)
                // A divider goes only between sessions, since nothing comes before the first one
                // in this section.
                stats.holds.forEachIndexed { index, session ->
                    if (index > 0) Divider()
                    // Hold times are shown to one decimal with a seconds suffix.
                    val average = "${StatsRules.number(session.average, locale, 1)} s"
                    // Holds always pass a range, so every session row has a bar from shortest to
                    // longest.
                    RangeRow(
                        StatsRules.shortDay(session.day, locale),
                        strings["STATS.holdSession"] + ", " + describe(
                            strings,
                            StatsRules.longDay(session.day, locale),
                            average,
                            "${StatsRules.number(session.shortest, locale, 1)}–${StatsRules.number(session.longest, locale, 1)} s",
                        ),
                        average,
                        session.shortest..session.longest,
                        session.average,
                        domain,
                    )
                }
            }
        }
    }
}

/** [kmh] in whole km/h with its unit. */
private fun speed(kmh: Double, strings: Localizer): String {
    val text = StatsRules.number(kmh, strings.locale)
    // The format entry is chosen from the formatted number text, and that same text then fills it
    // in.
    return strings.format(L.Speed.value(text), text)
}

/** What a row reads aloud: the day, the average and, where shown, the range. */
private fun describe(strings: Localizer, day: String, average: String, range: String?): String =
    listOfNotNull(day, "${strings["STATS.average"]} $average", range?.let { "${strings["STATS.range"]} $it" })
        .joinToString(", ")

/**
 * The speed axis: from the slowest to the fastest arrow, widened to whole dial steps and at least
 * one step wide.
 */
private fun speedScale(speeds: List<ArcheryStats.Speed>): ClosedFloatingPointRange<Double> {
    // Spans from the slowest day's slowest speed to the fastest day's fastest speed.
    val raw = speeds.minOf { it.slowest }..speeds.maxOf { it.fastest }
    val step = StatsRules.dialStep(raw)
    val low = floor(raw.start / step) * step
    // The lower end is floored to a step multiple and the upper end is ceiled. The maxOf keeps the
    // axis at least one step wide, so x() in RangeRow never divides by zero width. With step 5,
    // 41.3..57.8 gives 40..60, and 50..50 gives 50..55.
    return low..maxOf(low + step, ceil(raw.endInclusive / step) * step)
}

@Composable
private fun Figure(title: String, value: String) {
    SectionRow {
        // The title's weight takes the remaining width, which pushes the bold value to the row's
        // end.
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text(value, style = roundedStyle(FontWeight.Bold, MaterialTheme.typography.bodyLarge.fontSize))
    }
}

/**
 * One day or session: its [label], a bar over [scale] from the range's low to its high end (none
 * without a range) with a dot at [mark], and the [value].
 */
@Composable
private fun RangeRow(
    label: String,
    description: String,
    value: String,
    range: ClosedFloatingPointRange<Double>?,
    mark: Double,
    scale: ClosedFloatingPointRange<Double>,
) {
    val p = LocalStyle.current.palette
    val track = p.hairline.compose()
    val bar = p.accentMuted.compose()
    val dot = p.accent.compose()
    // The children's semantics are replaced, so a screen reader reads the one description instead
    // of the label and value separately.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(horizontal = 16.dp)
            .clearAndSetSemantics { contentDescription = description },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 64 dp label width makes every row's bar start at the same x.
        Text(label, Modifier.width(64.dp), style = MaterialTheme.typography.bodyMedium)
        Canvas(Modifier.weight(1f).height(12.dp)) {
            val y = size.height / 2
            // Maps a value linearly onto the canvas width and clamps it. On a 40..60 scale with
            // 200 px of width, 50 maps to 100 and 70 clamps to 200.
            fun x(v: Double) = ((v - scale.start) / (scale.endInclusive - scale.start)).toFloat().coerceIn(0f, 1f) * size.width
            drawLine(track, Offset(0f, y), Offset(size.width, y), strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
            range?.let {
                // The bar is as thick as the canvas. Its round caps extend half that height past
                // each end.
                drawLine(bar, Offset(x(it.start), y), Offset(x(it.endInclusive), y), strokeWidth = size.height, cap = StrokeCap.Round)
            }
            // The dot is drawn last, so it sits on top of the bar. Its diameter equals the bar's
            // thickness.
            drawCircle(dot, radius = size.height / 2, center = Offset(x(mark), y))
        }
        Text(value, style = roundedStyle(FontWeight.SemiBold, MaterialTheme.typography.bodyMedium.fontSize))
    }
}
