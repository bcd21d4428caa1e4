// Stand-in for the pose model: no pose model runs here. It finds the synthetic camera's figure (SyntheticScene) in a
// picture by the marker colours its joints carry, from the picture's pixels alone: each joint is the centre of the
// largest patch of pixels close to its colour, and a picture with too few joints shows no person.
package evvirel.videodelay.stubs

import evvirel.videodelay.application.PoseModel
import evvirel.videodelay.domain.Joint
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Pose
import java.awt.image.BufferedImage
import kotlin.math.max

class MarkerPoseModel : PoseModel {
    private val joints = SyntheticScene.markers.map { Joint.valueOf(it.first) }
    private val colours = SyntheticScene.markers.map { it.second }

    override fun pose(image: BufferedImage): Pose? {
        // Every step-th pixel each way, each labelled with the marker whose colour it is close to, or -1.
        val step = max(1, image.height / 360)
        val columns = (image.width + step - 1) / step
        val rows = (image.height + step - 1) / step
        val labels = IntArray(columns * rows) { -1 }
        val line = IntArray(image.width)
        for (row in 0 until rows) {
            image.getRGB(0, row * step, image.width, 1, line, 0, image.width)
            for (column in 0 until columns) labels[row * columns + column] = marker(line[column * step])
        }
        // The largest 4-connected patch of each marker.
        val best = arrayOfNulls<Patch>(colours.size)
        val stack = IntArray(labels.size)
        for (start in labels.indices) {
            val label = labels[start]
            if (label < 0) continue
            var size = 0
            var sumX = 0L
            var sumY = 0L
            var top = 0
            stack[top++] = start
            labels[start] = -1
            while (top > 0) {
                val at = stack[--top]
                val x = at % columns
                val y = at / columns
                size++
                sumX += x
                sumY += y
                for (next in intArrayOf(if (x > 0) at - 1 else -1, if (x < columns - 1) at + 1 else -1, at - columns, at + columns)) {
                    if (next in labels.indices && labels[next] == label) {
                        labels[next] = -1
                        stack[top++] = next
                    }
                }
            }
            if (size > (best[label]?.size ?: 0)) best[label] = Patch(size, sumX.toDouble() / size, sumY.toDouble() / size)
        }
        val found = best.withIndex().mapNotNull { (i, patch) ->
            patch ?: return@mapNotNull null
            joints[i] to NormalizedPoint((patch.x + 0.5) * step / image.width, (patch.y + 0.5) * step / image.height)
        }.toMap()
        return if (found.size >= MIN_JOINTS) Pose(found) else null
    }

    /** The marker whose colour [rgb] is within the tolerance of, or -1. */
    private fun marker(rgb: Int): Int {
        val r = rgb shr 16 and 0xFF
        val g = rgb shr 8 and 0xFF
        val b = rgb and 0xFF
        // Every marker is a strong colour: greys and dull colours are none of them.
        if (maxOf(r, g, b) - minOf(r, g, b) < DULL) return -1
        for ((i, colour) in colours.withIndex()) {
            val dr = r - (colour shr 16 and 0xFF)
            val dg = g - (colour shr 8 and 0xFF)
            val db = b - (colour and 0xFF)
            if (dr * dr + dg * dg + db * db <= TOLERANCE * TOLERANCE) return i
        }
        return -1
    }

    private class Patch(val size: Int, val x: Double, val y: Double)

    private companion object {
        /** How far (RGB distance) a pixel may stray from a marker's colour, as compression blurs small patches. */
        const val TOLERANCE = 20
        /** A colour whose channels lie closer together than this is too dull for a marker. */
        const val DULL = 80
        /** Fewer joints than this are no person. */
        const val MIN_JOINTS = 8
    }
}
