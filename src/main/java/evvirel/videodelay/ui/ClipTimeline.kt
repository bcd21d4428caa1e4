/*
 * Draws a clip scrubber: a right-aligned time readout, then a canvas with the track, the analysed
 * share, moment ticks, their labels, hold spans and the playhead. Moments and holds come from
 * ClipReview flows, and clip info and position come from the player handle. TimelineRules converts
 * between pixels and instants and decides tick merging and label placement, so this code only
 * paints its results. Label texts are measured once per marker and hold set, and that map is
 * shared by label placement, hold layout and drawing. Taps and drags map an x back to an instant
 * and seek the player, pausing it first.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.localization.LocalStrings

// The scrubber: a track with the playhead, moment markers and holds, all
// laid out by TimelineRules. Marker labels sit in a row above the track;
// holds and below-labels sit in a row under it.

private const val TRACK = 6
/**
 * Radius in dp within which a tap snaps to a moment tick, converted to pixels for
 * TimelineRules.nearestMoment.
 */
private const val SNAP = 22
/**
 * Width in dp of each moment tick.
 */
private const val MARKER_WIDTH = 3
/**
 * How far in dp a tick reaches above and below the track; the row under the track also starts this
 * far below the track's bottom edge.
 */
private const val MARKER_REACH = 5
/**
 * Distance in dp handed to TimelineRules.drawn as its merge threshold.
 */
private const val MERGE = 6
/**
 * Height in dp of the label row above the track.
 */
private const val LABEL_HEIGHT = 13
/**
 * Height in dp of the row under the track, shared by below-labels and holds.
 */
private const val BELOW_HEIGHT = 12
private const val LABEL_GAP = 4
/**
 * LABEL_GAP and LABEL_DRIFT are both converted to pixels and passed on to TimelineRules.labels.
 */
private const val LABEL_DRIFT = 28

/**
 * Shows nothing but the readout until the player reports clip info, because the canvas needs the
 * clip's start and span to map pixels to instants.
 */
@Composable
fun ClipTimeline(
    player: ClipPlayerHandle,
    review: ClipReview,
    modifier: Modifier = Modifier,
) {
    val style = LocalStyle.current
    val info = player.info.collectAsState().value
    val moments = review.momentsFlow.collectAsState().value
    val analysis by review.progressFlow.collectAsState()
    // The tap handler is only restarted when the clip changes; reading the
    // moments through this state keeps its snap targets current.
    val currentMoments = rememberUpdatedState(moments)
    // Kept as a State and read only inside the draw block, so playhead movement redraws the canvas
    // without recomposing it.
    val position = player.position.collectAsState()
    val strings = LocalStrings.current

    // Rebuilt only when the moments or the strings change; each marker's label is the localized
    // short name of its moment.
    val markers = remember(moments, strings) {
        TimelineRules.markers(moments) { strings.get(L.Moment.shortName(it)) }
    }
    val holds = remember(moments, strings) { TimelineRules.holds(moments, strings.locale) }
    val measurer = rememberTextMeasurer()
    val labelStyle = roundedStyle(FontWeight.SemiBold, 10.sp).copy(
        shadow = Shadow(Color.Black.copy(alpha = 0.6f), Offset.Zero, 3f),
    )
    // Duplicate labels are measured only once, and the map is keyed by label text, so equal labels
    // share one layout.
    val texts = remember(markers, holds, measurer) {
        (markers.map { it.label } + holds.map { it.label })
            .distinct()
            .associateWith { measurer.measure(it, labelStyle) }
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Readout(player)

        info?.let { i: ClipInfo ->
            // Tap and drag both seek — a tap jumps, a drag scrubs — and
            // both pause playback first.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .pointerInput(i) {
                    // Keyed on the clip info, so this handler and the drag handler restart with a
                    // new clip and never use an old start or span.
                    detectTapGestures { offset ->
                        // A tap *on* a moment tick snaps to that moment's
                        // instant — the playhead lands on the moment, not
                        // the pixel. A miss falls through to the linear
                        // pixel→instant mapping.
                        val snapped = TimelineRules.nearestMoment(
                            currentMoments.value, i.first, i.span,
                            offset.x, size.width.toFloat(), SNAP.dp.toPx(),
                        )
                        // Example: with no tick within SNAP of the tap, a tap at x = 150 on a 300
                        // px canvas gives the instant for halfway, as computed by
                        // TimelineRules.instant.
                        val t = snapped
                            ?: TimelineRules.instant(offset.x, size.width.toFloat(), i.first, i.span)
                        // Playback is paused before the seek so the playhead stays where it was
                        // put.
                        if (player.isPlaying.value) player.playPause()
                        player.seek(t)
                    }
                }
                    .pointerInput(i) {
                        // Drags do not snap; each move seeks straight to the instant under the
                        // finger.
                        detectHorizontalDragGestures(
                            onDragStart = { if (player.isPlaying.value) player.playPause() },
                        ) { change, _ ->
                            player.seek(
                                TimelineRules.instant(change.position.x, size.width.toFloat(), i.first, i.span),
                            )
                        }
                    },
            ) {
                // Reading position.value here, in the draw phase, is what ties redraws to the
                // player's position.
                drawTimeline(style, markers, i, texts, holds, position.value, analysis)
            }
        }
    }
}

@Composable
private fun Readout(player: ClipPlayerHandle) {
    val style = LocalStyle.current
    val info = player.info.collectAsState().value
    val position = player.position.collectAsState().value
    // Shows no readout at all while there is no clip info.
    val i = info ?: return
    // Until the player reports a position, the readout shows the clip's first instant, and the
    // frame passed on is null.
    val t = position?.time ?: i.first
    Text(
        TimelineRules.readout(t, position?.frame, i.first, i.span, i.frames),
        // Take the row's width so End places the readout at the far edge.
        modifier = Modifier.fillMaxWidth(),
        color = style.palette.onGlass.compose(),
        textAlign = TextAlign.End,
        style = roundedStyle(FontWeight.Medium, 11.sp),
    )
}

/**
 * Paints in a fixed order, from the track, analysed fill, ticks, labels and holds to the playhead
 * last, so the playhead sits on top of everything.
 */
private fun DrawScope.drawTimeline(
    style: Style,
    markers: List<TimelineMarker>,
    info: ClipInfo,
    texts: Map<String, TextLayoutResult>,
    holds: List<TimelineHold>,
    position: ClipPosition?,
    analysis: Double?,
) {
    val trackH = TRACK.dp.toPx()
    val labelH = LABEL_HEIGHT.dp.toPx()
    val belowH = BELOW_HEIGHT.dp.toPx()
    // The track is centred between the top label row and the bottom row; for example, a height of
    // 100 px with labelH 26 and belowH 24 gives trackY = 26 + 50 / 2 = 51.
    val trackY = labelH + (size.height - labelH - belowH) / 2
    val labelY = 0f
    // The bottom row starts where the ticks end, so below-labels and holds never overlap the
    // ticks.
    val holdY = trackY + trackH / 2 + MARKER_REACH.dp.toPx()

    // Track.
    drawRoundRect(
        color = style.palette.onGlass.compose().copy(alpha = 0.25f),
        topLeft = Offset(0f, trackY - trackH / 2),
        size = Size(size.width, trackH),
        cornerRadius = CornerRadius(trackH / 2),
    )
    // Analysed portion, when there is one.
    TimelineRules.analysedWidth(analysis, size.width)?.let { w: Float ->
        drawRect(
            color = style.palette.keyMoment.compose().copy(alpha = 0.45f),
            topLeft = Offset(0f, trackY - trackH / 2),
            size = Size(w, trackH),
        )
    }

    // Markers, reaching across the track.
    val tickReach = MARKER_REACH.dp.toPx()
    // Pairs each kept marker with its x position, after TimelineRules has merged markers closer
    // than MERGE.
    val drawn = TimelineRules.drawn(markers, size.width, info.first, info.span, MERGE.dp.toPx())
    val tickW = MARKER_WIDTH.dp.toPx()
    // Settled and provisional ticks share a colour and differ only by fill versus outline below.
    drawn.forEach { (x: Float, m: TimelineMarker) ->
        val color = when (m.style) {
            TimelineMarker.Style.settled -> style.palette.keyMoment.compose()
            TimelineMarker.Style.provisional -> style.palette.keyMoment.compose()
            TimelineMarker.Style.impact -> style.palette.arrowImpact.compose()
        }
        val topLeft = Offset(x - tickW / 2, trackY - trackH / 2 - tickReach)
        // This local size hides DrawScope.size for the rest of the loop body; the canvas width was
        // already read before the loop.
        val size = Size(tickW, trackH + 2 * tickReach)
        when (m.style) {
            TimelineMarker.Style.settled -> drawRect(color, topLeft, size)
            TimelineMarker.Style.provisional -> drawRect(
                color, topLeft, size, style = Stroke(1.5.dp.toPx()),
            )
            TimelineMarker.Style.impact -> {
                drawRect(color, topLeft, size)
                // A dark outline around the gold impact tick.
                drawRect(Color.Black.copy(alpha = 0.55f), topLeft, size, style = Stroke(1.dp.toPx()))
            }
        }
    }

    // Labels: in the row above the track, or in the row below it.
    val gap = LABEL_GAP.dp.toPx()
    // Widths come from the measured layouts, and a label with no layout counts as zero wide.
    val labels = TimelineRules.labels(
        drawn, size.width, gap, LABEL_DRIFT.dp.toPx(),
    ) { (texts[it]?.size?.width ?: 0).toFloat() }
    labels.forEach { l: PlacedLabel ->
        val layout = texts[l.text] ?: return@forEach
        // Below-labels go into the hold row and take the impact colour; the others go into the top
        // row.
        val y = if (l.below) holdY else labelY
        val h = if (l.below) belowH else labelH
        val color = if (l.below) style.palette.arrowImpact.compose() else style.palette.keyMoment.compose()
        drawText(
            layout,
            color = color,
            topLeft = Offset(l.left + (l.width - layout.size.width) / 2, y + (h - layout.size.height) / 2),
        )
    }

    // Holds, under the track: end ticks joined by thin line segments, with
    // the hold's label centred in its slot.
    val holdMid = holdY + belowH / 2
    val tick = 3.dp.toPx()
    // Receives only the labels already placed in the bottom row, alongside the hold positions.
    val holdLayouts = TimelineRules.holdLayouts(
        holds, size.width, info.first, info.span, labels.filter { it.below },
    ) { (texts[it]?.size?.width ?: 0).toFloat() }
    holdLayouts.forEach { hold: HoldLayout ->
        hold.ticks.forEach { x: Float ->
            drawLine(
                style.palette.keyMoment.compose(),
                Offset(x, holdMid - tick),
                Offset(x, holdMid + tick),
                strokeWidth = 1.dp.toPx(),
            )
        }
        hold.segments.forEach { (from: Float, to: Float) ->
            drawLine(
                style.palette.keyMoment.compose(),
                Offset(from, holdMid),
                Offset(to, holdMid),
                strokeWidth = 1.dp.toPx(),
            )
        }
        // A hold whose label has no layout still draws its ticks and segments, just without text.
        val layout: TextLayoutResult = texts[hold.label.text] ?: return@forEach
        val x = hold.label.left + (hold.label.width - layout.size.width) / 2
        val y = holdY + (belowH - layout.size.height) / 2
        drawText(layout, style.palette.keyMoment.compose(), Offset(x, y))
    }

    // Playhead.
    val t = position?.time ?: info.first
    // Falls back to the clip's first instant when no position has been reported yet, as the
    // readout does.
    val x = TimelineRules.x(t, size.width, info.first, info.span)
    // The playhead spans the full canvas height less a 2 dp inset at each end.
    drawLine(
        style.palette.onGlass.compose(),
        Offset(x, 2.dp.toPx()),
        Offset(x, size.height - 2.dp.toPx()),
        strokeWidth = 3.dp.toPx(),
    )
}
