/*
 * Sealed states for one drag gesture on guides: drawing from a start offset, moving one end, or
 * moving a whole guide from its recorded endpoints.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.geometry.Offset
import evvirel.videodelay.domain.NormalizedPoint
import kotlin.uuid.Uuid

sealed interface GuideDrag {
    data class drawing(val from: Offset) : GuideDrag
    /**
     * isSecondEnd selects which endpoint of the guide is dragged.
     */
    data class movingEnd(val id: Uuid, val isSecondEnd: Boolean) : GuideDrag
    data class movingWhole(
        val id: Uuid,
        val grabbedAt: Offset,
        val originalA: NormalizedPoint,
        val originalB: NormalizedPoint
    ) : GuideDrag
}
