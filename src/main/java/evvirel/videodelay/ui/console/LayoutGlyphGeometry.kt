/*
 * Computes the tile rectangles of a layout glyph by choosing a split pattern for each layout case
 * and composing two helpers, across and down, each of which cuts one rect into two bands separated
 * by gap in a given ratio; compound layouts apply one split and then the other to each resulting
 * band.
 */
package evvirel.videodelay.ui.console

import androidx.compose.ui.geometry.Rect
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.SecondaryEdge

/// Builds the tile rects of a layout glyph inside a frame.
object LayoutGlyphGeometry {
    /// Tile rects for `layout` in a `width`×`height` frame with `gap` between tiles.
    fun blocks(layout: ConsoleLayout, width: Float, height: Float, gap: Float): List<Rect> {
        val frame = Rect(0f, 0f, width, height)
        return when (layout) {
            // Full and focus layouts both draw a single tile that fills the frame.
            ConsoleLayout.full, is ConsoleLayout.focus -> listOf(frame)
            ConsoleLayout.sideBySide -> across(frame, gap, 1f, 1f)
            ConsoleLayout.stacked -> down(frame, gap, 1f, 1f)
            // Rows are split first and then columns, so tiles come out top-left, top-right,
            // bottom-left, bottom-right.
            ConsoleLayout.grid2x2 -> down(frame, gap, 1f, 1f).flatMap { across(it, gap, 1f, 1f) }
            is ConsoleLayout.oneAndTwo -> when (layout.secondaries) {
                SecondaryEdge.trailing -> {
                    // Width 100, gap 4: side is 34, so the main tile spans 0..62 and the
                    // secondaries stack in 66..100.
                    val side = width * 0.34f
                    listOf(Rect(0f, 0f, width - gap - side, height)) + down(Rect(width - side, 0f, width, height), gap, 1f, 1f)
                }
                SecondaryEdge.bottom -> {
                    val foot = height * 0.34f
                    listOf(Rect(0f, 0f, width, height - gap - foot)) + across(Rect(0f, height - foot, width, height), gap, 1f, 1f)
                }
            }
            is ConsoleLayout.columnsOfTwo -> {
                // Columns take the portrait ratio, then each column splits into two equal tiles.
                val (a, b) = shares(layout.portraitFirst)
                across(frame, gap, a, b).flatMap { down(it, gap, 1f, 1f) }
            }
            is ConsoleLayout.rowsOfTwo -> {
                val (a, b) = shares(layout.portraitFirst)
                down(frame, gap, a, b).flatMap { across(it, gap, 1f, 1f) }
            }
        }
    }

    /// Relative sizes of the first and second band: 2:3 when the portrait band comes first, else 3:2.
    private fun shares(portraitFirst: Boolean): Pair<Float, Float> = if (portraitFirst) 2f to 3f else 3f to 2f

    private fun across(r: Rect, gap: Float, a: Float, b: Float): List<Rect> {
        // Gap is removed before sharing out the space: width 104, gap 4, ratio 2:3 gives split 40,
        // so the bands span 0..40 and 44..104.
        val split = (r.width - gap) / (a + b) * a
        return listOf(
            Rect(r.left, r.top, r.left + split, r.bottom),
            Rect(r.left + split + gap, r.top, r.right, r.bottom),
        )
    }

    /**
     * Mirrors across on the vertical axis.
     */
    private fun down(r: Rect, gap: Float, a: Float, b: Float): List<Rect> {
        val split = (r.height - gap) / (a + b) * a
        return listOf(
            Rect(r.left, r.top, r.right, r.top + split),
            Rect(r.left, r.top + split + gap, r.right, r.bottom),
        )
    }
}
