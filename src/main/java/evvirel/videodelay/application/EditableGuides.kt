package evvirel.videodelay.application

import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.NormalizedPoint
import kotlinx.coroutines.flow.StateFlow
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** Guides one can add, move, colour and remove; a move shows in [guidesFlow] at once. */
@OptIn(ExperimentalUuidApi::class)
interface EditableGuides {
    val guidesFlow: StateFlow<GuideSet>

    val guides: GuideSet
        get() = guidesFlow.value

    val canAddGuide: Boolean

    /** The colour of the next new guide. */
    val nextColorIndex: Long

    fun add(guide: Guide)

    /** Moves a guide to the absolute endpoints [a] and [b]. */
    fun moveGuide(id: Uuid, a: NormalizedPoint, b: NormalizedPoint)

    /** Called once when a move ends. */
    fun commitMove()

    fun setColor(id: Uuid, colorIndex: Long)

    fun removeGuide(id: Uuid)
}
