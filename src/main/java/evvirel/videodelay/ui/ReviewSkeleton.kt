package evvirel.videodelay.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.SkeletonDrawing

// The body skeleton drawn over the playing clip. Reads the player's position
// and looks up the matching pose via the review, so it re-draws as the clip
// scrubs. Detection progress is observed so the overlay appears progressively.

private const val OPACITY = 0.7f

/**
 * Coordinates map into rect, not the canvas, so letterboxed video still lines up with its joints.
 */
@Composable
fun ReviewSkeleton(
    player: ClipPlayerHandle,
    review: ClipReview,
    /** The on-canvas rect the video occupies. */
    rect: Rect?,
    palette: Palette,
) {
    // A null or zero-area rect leaves nowhere to map normalized joints, so nothing is drawn until
    // layout reports the video's rect.
    if (rect == null || rect.isEmpty) return
    val position by player.position.collectAsState()
    // Subscribe to detection progress so the overlay refreshes as poses arrive.
    review.progressFlow.collectAsState().value
    // The returned value is discarded on purpose: reading the state is what makes this composable
    // recompose when detection progress changes, so a pose found later for the same position gets
    // drawn.
    val body = position?.let { review.pose(it.time) } ?: return // no pose for this time yet: no skeleton

    Canvas(Modifier.fillMaxSize()) { drawSkeleton(body.drawing, rect, palette) }
}

fun DrawScope.drawSkeleton(drawing: SkeletonDrawing, rect: Rect, palette: Palette) {
    val color = palette.skeleton.compose()
    val strokePx = 2.dp.toPx()
    // Bones go first and joints after, so the dots sit on top of the line ends.
    for ((start, end) in drawing.drawableBones) {
        drawLine(
            color = color, alpha = OPACITY,
            start = rect.offsetAt(start.x, start.y), end = rect.offsetAt(end.x, end.y),
            strokeWidth = strokePx, cap = StrokeCap.Round,
        )
    }
    // Radius equals the stroke width, so each dot is twice as wide as a bone line.
    val radius = 2.dp.toPx()
    for (joint in drawing.drawablePoints) {
        drawCircle(color = color, alpha = OPACITY, radius = radius, center = rect.offsetAt(joint.x, joint.y))
    }
}

// Normalized (0..1, top-left origin) joint coordinate -> on-canvas point in the drawn rect.
private fun Rect.offsetAt(x: Double, y: Double): Offset =
    Offset(
        x = left + (x * (right - left)).toFloat(),
        y = top + (y * (bottom - top)).toFloat(),
    )
