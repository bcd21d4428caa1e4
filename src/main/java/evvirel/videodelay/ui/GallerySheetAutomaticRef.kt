package evvirel.videodelay.ui

import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.domain.KeptTake

// A method reference object over the companion's automatic().
private class GallerySheetAutomaticRef(private val receiver: TakeGallery.Companion) :
    (List<KeptTake>) -> List<KeptTake> {
    /**
     * Forwards the whole list unchanged to automatic() and returns its result.
     */
    override fun invoke(takes: List<KeptTake>): List<KeptTake> = receiver.automatic(takes)
}
