package evvirel.videodelay.ui

import androidx.compose.ui.graphics.ImageBitmap
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.ReviewSubject

/** What the clips screen needs from the platform. */
interface ClipsHost {
    /** The take's thumbnail, or null where the rendering was not possible. */
    suspend fun thumbnail(take: KeptTake): ImageBitmap?

    /**
     * A picked video becomes a review subject. Null when the file is not a video or
     * will not open.
     */
    suspend fun importVideo(picked: String): ReviewSubject?

    /** Removes an import again from its own storage. */
    fun discardImport(subject: ReviewSubject)

    /** One player per view; the view calls [ClipPlayerHandle.release] when it leaves. */
    fun player(url: String): ClipPlayerHandle
}
