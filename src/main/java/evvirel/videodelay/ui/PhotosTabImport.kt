package evvirel.videodelay.ui

import evvirel.videodelay.domain.ReviewSubject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import androidx.compose.runtime.MutableState

// Opens a picked video in review: if the gallery keeps it as a take, the take's subject
// is reused; otherwise the video is imported. On cancellation a finished import is
// discarded again; other failures set the failed flag.
internal suspend fun CoroutineScope.importPicked(
    container: AppContainerApi,
    picked: String,
    onChoose: (ReviewSubject) -> Unit,
    failed: MutableState<Boolean>,
    loading: MutableState<Job?>,
) {
    // Set only when the video was imported here, so cancellation discards an import but never a
    // kept take.
    var imported: ReviewSubject? = null
    try {
        try {
            val take = container.gallery.kept(picked)
            val subject = take?.let { container.gallery.subject(it) }
                ?: container.clips.importVideo(picked).also { imported = it }
            // A video that will not open fails like any other import, instead of opening nothing.
            if (subject == null) {
                failed.value = true
                return
            }
            // Stop here if the scope was cancelled while importing.
            ensureActive()
            container.usage.imported()
            onChoose(subject)
        } catch (e: CancellationException) {
            // Undo the import so a cancelled pick leaves no stray clip, then rethrow to keep
            // cancellation propagating.
            imported?.let { container.clips.discardImport(it) }
            throw e
        } catch (e: Exception) {
            failed.value = true
        }
    } finally {
        // Runs on success, failure and cancellation alike, so the loading job is always cleared.
        loading.value = null
    }
}
