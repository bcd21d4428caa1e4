package evvirel.videodelay.ui.console

import evvirel.videodelay.application.ConsoleFacade
import evvirel.videodelay.domain.EmplacementID

/// The expansion step a tile offers: whether it shrinks, whether it goes to focus,
/// and which emplacement it acts on.
data class TileExpansion(val shrinks: Boolean, val focus: Boolean, val target: EmplacementID?) {
    /// Focuses `target` when this is a focus step; otherwise features `target`, if any.
    fun perform(console: ConsoleFacade) {
        // Focus is called even when target is null; feature is skipped when target is null.
        if (focus) console.focus(target) else target?.let(console::feature)
    }
}
