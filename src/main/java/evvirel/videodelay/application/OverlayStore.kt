package evvirel.videodelay.application

import evvirel.videodelay.domain.GridSpec
import kotlinx.coroutines.flow.StateFlow

/**
 * The live view's stored overlays: grid, guides and the skeleton eye. Every change shows in the
 * flows and their synchronous twins before the call returns; a moved guide is stored once its
 * move ends.
 */
interface OverlayStore : EditableGuides {
    val gridFlow: StateFlow<GridSpec>

    /**
     * The flow's current value, read without collecting.
     */
    val grid: GridSpec
        get() = gridFlow.value

    fun toggleGrid()

    fun setGridDensity(density: GridSpec.Density)

    /** 0 to 1. */
    fun setGridOpacity(opacity: Double)

    val isSkeletonOnFlow: StateFlow<Boolean>

    /**
     * The flow's current value, read without collecting.
     */
    val isSkeletonOn: Boolean
        get() = isSkeletonOnFlow.value

    fun toggleSkeleton()
}
