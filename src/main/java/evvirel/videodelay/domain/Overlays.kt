package evvirel.videodelay.domain

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** The grid drawn over the picture. */
data class GridSpec(
    val isOn: Boolean = false,
    val density: Density = Density.thirds,
    /** 0 to 1. */
    val opacity: Double = Strength.medium.opacity,
) {
    /** Divisions per side. */
    enum class Density(val rawValue: Long) {
        thirds(3L),
        quarters(4L),
        sixths(6L),
        eighths(8L);

        companion object {
            val allCases: List<Density> = entries.toList()
        }
    }

    /** The opacity steps offered. */
    enum class Strength(val opacity: Double) {
        discreet(0.25),
        medium(0.5),
        strong(0.75),
        maximum(1.0);

        companion object {
            /**
             * nearest relies on declaration order: minBy keeps the first of equal distances, so
             * 0.375 gives discreet, not medium.
             */
            val allCases: List<Strength> = entries.toList()

            /** The step whose opacity is closest to [value]. */
            fun nearest(value: Double): Strength = allCases.minBy { abs(it.opacity - value) }
        }
    }
}

/** A guide line between two points of the picture. */
@OptIn(ExperimentalUuidApi::class)
data class Guide(
    val id: Uuid = Uuid.random(),
    val a: NormalizedPoint,
    val b: NormalizedPoint,
    /** Index into the palette's guide colours. */
    val colorIndex: Long,
) {
    /** A guide within [SNAP_DEGREES] of horizontal or vertical, made exactly so by moving [b]. */
    fun snappedToAxes(): Guide {
        val dx = b.x - a.x
        val dy = b.y - a.y
        // A zero-length guide has no direction, so it is returned as it is.
        if (dx == 0.0 && dy == 0.0) return this
        // abs on both axes folds every direction into 0 to 90 degrees. The angle is taken in
        // normalized units, so on a non-square picture it differs from the angle on screen.
        val degrees = Math.toDegrees(atan2(abs(dy), abs(dx)))
        return when {
            // a stays put and b moves, so the guide gets slightly shorter. Exactly 4 degrees still
            // snaps.
            degrees <= SNAP_DEGREES -> copy(b = NormalizedPoint(b.x, a.y))
            degrees >= 90 - SNAP_DEGREES -> copy(b = NormalizedPoint(a.x, b.y))
            else -> this
        }
    }

    private companion object {
        const val SNAP_DEGREES = 4.0
    }
}

/** The guides over a picture. */
data class GuideSet(val guides: List<Guide> = emptyList()) {
    /** Whether no guide can be added. */
    val isFull: Boolean
        get() = guides.size >= CAPACITY

    private companion object {
        /**
         * isFull compares with >=, so a set holding more than eight also counts as full.
         */
        const val CAPACITY = 8
    }
}

/** A point of the picture, 0 to 1 from the top left. */
data class NormalizedPoint(val x: Double, val y: Double)
