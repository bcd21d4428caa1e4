package evvirel.videodelay.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.ReviewSubject

// Draws the tile for the take at an index, remembering its open and delete actions.
private class TakesGridItemContent(
    private val items: List<KeptTake>,
    private val container: AppContainerApi,
    private val gallery: TakeGallery,
    private val onChoose: (ReviewSubject) -> Unit,
    private val onDelete: (KeptTake) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be within items; out of range throws.
        val take = items[index]
        val clips = container.clips
        // Keyed on every captured value, so a new take or callback rebuilds the action instead of
        // reusing a stale one.
        val subjectAction = remember(gallery, take, onChoose) {
            TakesGridSubjectAction(gallery, take, onChoose)
        }
        val deleteAction = remember(onDelete, take) {
            TakesGridDeleteAction(onDelete, take)
        }
        TakeTile(
            take = take,
            clips = clips,
            onClick = subjectAction,
            onDelete = deleteAction,
        )
    }
}
