package evvirel.videodelay.ui

import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.ReviewSubject

// Opens the take's review subject, if the gallery has one for it.
private class TakesGridSubjectAction(
    private val gallery: TakeGallery,
    private val take: KeptTake,
    private val onChoose: (ReviewSubject) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when the gallery has no subject for the take, so a tap never opens an empty
        // review.
        gallery.subject(take)?.let(onChoose)
    }
}
