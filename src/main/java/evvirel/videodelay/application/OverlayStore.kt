package evvirel.videodelay.application

import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.NormalizedPoint
import kotlinx.coroutines.flow.StateFlow
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The live view's stored overlays: grid, guides and the skeleton eye. Every change shows in the
 * flows and their synchronous twins before the call returns.
 */
@OptIn(ExperimentalUuidApi::class)
interface OverlayStore {
    val gridFlow: StateFlow<GridSpec>

    val grid: GridSpec
        get() = gridFlow.value

    fun toggleGrid()

    fun setGridDensity(density: GridSpec.Density)

    /** 0 to 1. */
    fun setGridOpacity(opacity: Double)

    val guidesFlow: StateFlow<GuideSet>

    val guides: GuideSet
        get() = guidesFlow.value

    val canAddGuide: Boolean

    /** The colour of the next new guide. */
    val nextColorIndex: Long

    fun add(guide: Guide)

    /** Moves a guide to the absolute endpoints [a] and [b]. */
    fun moveGuide(id: Uuid, a: NormalizedPoint, b: NormalizedPoint)

    /** Called once when a move ends; stores the moved guide. */
    fun commitMove()

    fun setColor(id: Uuid, colorIndex: Long)

    fun removeGuide(id: Uuid)

    val isSkeletonOnFlow: StateFlow<Boolean>

    val isSkeletonOn: Boolean
        get() = isSkeletonOnFlow.value

    fun toggleSkeleton()
}
