package evvirel.videodelay.ui

import evvirel.videodelay.domain.KeptTake

// Hands the take to the delete callback.
private class TakesGridDeleteAction(
    private val onDelete: (KeptTake) -> Unit,
    private val take: KeptTake,
) : () -> Unit {
    override fun invoke() {
        // Only forwards the take; the callback decides what deleting means.
        onDelete(take)
    }
}
