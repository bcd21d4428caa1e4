package evvirel.videodelay.ui

import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.domain.KeptTake

// A method reference object (Function1<List<KeptTake>, List<KeptTake>>) over the
// companion's recorded().
private class GallerySheetRecordedRef(private val receiver: TakeGallery.Companion) :
    (List<KeptTake>) -> List<KeptTake> {
    /**
     * Forwards the whole list unchanged to recorded() and returns its result as is.
     */
    override fun invoke(takes: List<KeptTake>): List<KeptTake> = receiver.recorded(takes)
}
