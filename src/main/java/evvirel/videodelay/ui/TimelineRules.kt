/*
 * Converts between ticks and pixel positions on a timeline track and lays out its markers, hold
 * spans and labels. markers sorts moments, drawn thins them by pixel spacing, labels places the
 * survivors in two rows, and holdLayouts fits hold labels around the placed impact labels. No
 * state is kept between calls.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.KeyMoment
import evvirel.videodelay.domain.KeyMomentHold
import evvirel.videodelay.domain.KeyMomentKind
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.Ticks
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal object TimelineRules {

    /**
     * The result is clamped to 0..width, and the divisor is at least 1 so a zero span gives 0.
     * Example: first 0, span 200, instant 50 and width 400 give 100.
     */
    fun x(instant: Ticks, width: Float, first: Ticks, span: TickSpan): Float {
        val fraction = (instant - first).toDouble() / max(1L, span.toLong())
        return (fraction.coerceIn(0.0, 1.0) * width).toFloat()
    }

    /**
     * Inverse of x, with the tick offset truncated: x 100 on width 400 over span 200 gives first
     * plus 50, and a zero width gives first.
     */
    fun instant(x: Float, width: Float, first: Ticks, span: TickSpan): Ticks {
        val fraction = if (width <= 0f) 0.0 else min(1.0, max(0.0, (x / width).toDouble()))
        return first + TickSpan((span.toLong() * fraction).toLong())
    }

    // Closest moment within `snap` pixels of x, if any.
    fun nearestMoment(
        moments: List<KeyMoment>,
        first: Ticks,
        span: TickSpan,
        x: Float,
        width: Float,
        snap: Float,
    ): Ticks? = moments
        .map { it.at to abs(x(it.at, width, first, span) - x) }
        .filter { it.second <= snap }
        .minByOrNull { it.second }?.first

    /**
     * Impact kind takes precedence over confirmation, and the list is sorted by instant, which the
     * spacing check in drawn expects.
     */
    fun markers(
        moments: List<KeyMoment>,
        name: (KeyMomentKind) -> String,
    ): List<TimelineMarker> = moments.map {
        val style = when {
            it.kind == KeyMomentKind.impact -> TimelineMarker.Style.impact
            it.isConfirmed -> TimelineMarker.Style.settled
            else -> TimelineMarker.Style.provisional
        }
        TimelineMarker(it.at, name(it.kind), style)
    }.sortedBy { it.at }

    /**
     * Null when the fraction is missing or at least 1; otherwise 0.5 on width 300 gives 150, and a
     * negative fraction is clamped to 0.
     */
    fun analysedWidth(fraction: Double?, width: Float): Float? = fraction
        ?.takeUnless { it >= 1 }
        ?.let { min(1.0, max(0.0, it)) }
        ?.let { (it * width).toFloat() }

    /**
     * Uses the caller's locale, so the decimal separator can differ from readout, which uses
     * Locale.ROOT.
     */
    fun holds(moments: List<KeyMoment>, locale: Locale): List<TimelineHold> =
        KeyMomentHold.holds(moments).map { hold ->
            TimelineHold(
                from = hold.anchor,
                to = hold.release,
                label = "%.2f s".format(locale, hold.duration.seconds),
            )
        }

    // Skips markers closer than `merge` to the last drawn one.
    fun drawn(
        markers: List<TimelineMarker>,
        width: Float,
        first: Ticks,
        span: TickSpan,
        merge: Float,
    ): List<Pair<Float, TimelineMarker>> {
        // Each marker is compared against the last kept marker: with merge 6, markers at 10, 14
        // and 18 keep 10 and 18.
        var previous = Float.NEGATIVE_INFINITY
        val out = mutableListOf<Pair<Float, TimelineMarker>>()
        for (marker in markers) {
            val markerX = x(marker.at, width, first, span)
            if (markerX - previous < merge) continue
            previous = markerX
            out += markerX to marker
        }
        return out
    }

    // Impact labels go below the track, others above; each row keeps its own running end.
    // A label is dropped if it would be pushed more than `drift` from its centre or past the edge.
    fun labels(
        drawn: List<Pair<Float, TimelineMarker>>,
        width: Float,
        gap: Float,
        drift: Float,
        measure: (String) -> Float,
    ): List<PlacedLabel> {
        var previous = Float.NEGATIVE_INFINITY
        var previousBelow = Float.NEGATIVE_INFINITY
        val out = mutableListOf<PlacedLabel>()
        for ((markerX, marker) in drawn) {
            val below = marker.style == TimelineMarker.Style.impact
            val labelWidth = ceil(measure(marker.label)) + 2
            val natural = min(max(0f, markerX - labelWidth / 2), width - labelWidth)
            val floor = if (below) previousBelow else previous
            val left = max(natural, floor + gap)
            // Example: a marker at 100 with label width 40 gives natural 80. A row end of 90 and
            // gap 4 push it to 94, a shift of 14, so drift 10 drops it and the row end is
            // unchanged.
            if (left - natural > drift || left + labelWidth > width) continue
            if (below) previousBelow = left + labelWidth else previous = left + labelWidth
            out += PlacedLabel(marker.label, left, labelWidth, below)
        }
        return out
    }

    // Centres each hold label between its ends, moving it left of any impact label it overlaps,
    // and splits the span line around the label and later impact labels.
    fun holdLayouts(
        holds: List<TimelineHold>,
        width: Float,
        first: Ticks,
        span: TickSpan,
        impacts: List<PlacedLabel>,
        measure: (String) -> Float,
    ): List<HoldLayout> {
        if (width <= 0f) return emptyList()
        // An end within 3 pixels of an impact label counts as covered and gets no cap tick.
        fun covered(x: Float) = impacts.any { x >= it.left - 3 && x <= it.right + 3 }
        return holds.mapNotNull { hold ->
            val fromX = x(hold.from, width, first, span)
            val toX = x(hold.to, width, first, span)
            // Holds under 4 pixels wide are skipped.
            if (toX - fromX < 4f) return@mapNotNull null
            val labelWidth = ceil(measure(hold.label)) + 2
            var left = ((fromX + toX) / 2) - labelWidth / 2
            // Each overlapping impact label is checked in list order with a 4-pixel margin, and it
            // moves the hold label to end 4 pixels before that impact label.
            for (impact in impacts) {
                if (left - 4 < impact.right && left + labelWidth + 4 > impact.left) {
                    left = impact.left - 4 - labelWidth
                }
            }
            left = min(max(0f, left), width - labelWidth)
            val labelRight = left + labelWidth
            val caps = listOf(fromX, toX).filterNot(::covered)
            val lines = mutableListOf<Pair<Float, Float>>()
            if (left - 3 > fromX) lines += fromX to left - 3
            // The right segment stops 3 pixels before the nearest impact label that starts between
            // the hold label and the hold's end, and otherwise at the hold's end.
            val afterStop = impacts
                .filter { it.left > labelRight && it.left < toX + 3 }
                .minOfOrNull { it.left - 3 } ?: toX
            if (labelRight + 3 < afterStop) lines += labelRight + 3 to afterStop
            HoldLayout(
                ticks = caps,
                segments = lines,
                label = PlacedLabel(hold.label, left, labelWidth, below = true),
            )
        }
    }

    /**
     * The frame is shown one-based: 1.5 s into a 4 s span at frame 2 of 120 gives 1.50 / 4.00 s
     * followed by 3 / 120.
     */
    fun readout(at: Ticks, frame: Int?, first: Ticks, span: TickSpan, frames: Int): String {
        val time = "%.2f / %.2f s".format(
            Locale.ROOT,
            max(0.0, (at - first).seconds),
            max(0.0, span.seconds),
        )
        if (frame == null || frames <= 0) return time
        return time + "   %d / %d".format(Locale.ROOT, frame + 1, frames)
    }
}
