/*
 * Converts between pixel offsets in the displayed frame and normalized points scaled by the rect's
 * size, and measures how far the pointer is from guide segments. begin and nearest both rely on
 * distance, which maps each guide's ends through point, so every hit test runs in pixels against a
 * slop the caller passes in pixels.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.NormalizedPoint
import kotlin.math.hypot
import kotlin.uuid.Uuid

/** Maps offsets within the displayed frame to normalized points and back, and hit tests guides. */
object GuideGeometry {
    /**
     * Kept in dp, but begin and nearest take pixels, so it must be converted with the display
     * density first.
     */
    val hitSlop: Dp = 22.dp

    /** Picks the gesture: an end or the whole of the selected guide if hit, otherwise drawing a new one. */
    fun begin(location: Offset, selected: Guide?, rect: Rect, hitSlop: Float): GuideDrag {
        selected?.let { guide ->
            val a = point(guide.a, rect)
            val b = point(guide.b, rect)
            // Ends are checked before the body, so a touch near an endpoint moves that end; end a
            // wins when both ends are in reach.
            if ((location - a).getDistance() <= hitSlop) return GuideDrag.movingEnd(guide.id, isSecondEnd = false)
            if ((location - b).getDistance() <= hitSlop) return GuideDrag.movingEnd(guide.id, isSecondEnd = true)
            if (distance(location, guide, rect) <= hitSlop) {
                return GuideDrag.movingWhole(guide.id, location, guide.a, guide.b)
            }
        }
        return GuideDrag.drawing(location)
    }

    fun normalized(location: Offset, rect: Rect): NormalizedPoint {
        // Avoids dividing by zero when the rect has no area.
        if (rect.width <= 0f || rect.height <= 0f) return NormalizedPoint(0.0, 0.0)
        return NormalizedPoint(
            ((location.x - rect.left) / rect.width).toDouble(),
            ((location.y - rect.top) / rect.height).toDouble(),
        )
    }

    fun point(normalized: NormalizedPoint, rect: Rect) = Offset(
        rect.left + rect.width * normalized.x.toFloat(),
        rect.top + rect.height * normalized.y.toFloat(),
    )

    /**
     * Null when no guide lies within hitSlop, otherwise the closest one.
     */
    fun nearest(location: Offset, guides: GuideSet, rect: Rect, hitSlop: Float): Uuid? =
        guides.guides.map { it.id to distance(location, it, rect) }
            .filter { it.second <= hitSlop }
            .minByOrNull { it.second }?.first

    /** Minimum pointer distance to the segment, not the unbounded guide line. */
    fun distance(location: Offset, guide: Guide, rect: Rect): Float {
        val start = point(guide.a, rect)
        val end = point(guide.b, rect)
        val vx = end.x - start.x
        val vy = end.y - start.y
        val lengthSquared = vx * vx + vy * vy
        if (lengthSquared <= 0f) return hypot(location.x - start.x, location.y - start.y)
        // Projection as a fraction of segment length: for segment (0,0)-(10,0) and pointer (15,3)
        // this gives 1.5, clamped to 1, so the distance is hypot(5,3) ≈ 5.83.
        val amount = ((location.x - start.x) * vx + (location.y - start.y) * vy) / lengthSquared
        val clamped = amount.coerceIn(0f, 1f)
        return hypot(
            location.x - (start.x + clamped * vx),
            location.y - (start.y + clamped * vy),
        )
    }

    /** The palette's position above the guide's midpoint, clamped inside the rect. */
    fun paletteAnchor(guide: Guide, rect: Rect, density: Float): Offset {
        val halfWidth = minOf(150f * density, (rect.width / 3f))
        val halfHeight = minOf(30f * density, rect.height / 6f)
        val a = point(guide.a, rect)
        val b = point(guide.b, rect)
        val mid = Offset((a.x + b.x) / 2f, (a.y + b.y) / 2f)
        val x = minOf(maxOf(mid.x, rect.left + halfWidth), rect.right - halfWidth)
        // Sits 48 * density above the midpoint and is pushed down if that would cross the top
        // edge; halfWidth and halfHeight are capped at a third and a sixth of the rect, so the
        // clamp bounds never cross.
        val y = minOf(maxOf(mid.y - 48f * density, rect.top + halfHeight), rect.bottom - halfHeight)
        return Offset(x, y)
    }
}
