package evvirel.videodelay.ui

import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.NormalizedPoint
import kotlin.uuid.Uuid

/**
 * Callbacks let the editor read and change guides without owning them; move updates positions
 * during a drag, and commitMove is called afterwards to persist them.
 */
class GuideEditor(
    /** Current guides. */
    val guides: () -> GuideSet,
    /** Whether a new guide may be added. */
    val canAdd: () -> Boolean,
    /** Color index for a newly created guide. */
    val nextColorIndex: () -> Long,
    val add: (Guide) -> Unit,
    val move: (Uuid, NormalizedPoint, NormalizedPoint) -> Unit,
    /** Commits the already-moved positions. */
    val commitMove: () -> Unit,
    val setColor: (Uuid, Long) -> Unit,
    val remove: (Uuid) -> Unit
)
