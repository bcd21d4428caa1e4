package evvirel.videodelay.application

import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/**
 * The consent to contribute takes to the pose model, kept in `contribution.properties` of the
 * data [folder] with the takes already sent. Only reviews that mark moments of the user's own takes
 * (not videos picked from the photo library) count: the card asks in them until the user accepts
 * or refuses, except for the rest of the run after "not now"; once accepted, each such take under
 * review ([reviewed] when the review begins) is sent once to the [outbox].
 */
class FileModelContribution(
    folder: File,
    private val outbox: Outbox,
    private val reviewed: () -> ReviewSubject?,
) : ModelContribution {
    private val file = PropertiesFile(folder, "contribution.properties")
    private val asking = MutableStateFlow(false)
    /**
     * Stored as one url per line; an absent or empty value gives an empty set.
     */
    private val sent = file["sent"].orEmpty().lines().filter { it.isNotEmpty() }.toMutableSet()
    /**
     * Kept in memory only, so "not now" lasts until the app runs again.
     */
    private var putOff = false
    private var current: ReviewSubject? = null

    override val isAskingFlow: StateFlow<Boolean> = asking.asStateFlow()

    /**
     * The take under review is sent at once rather than waiting for the next review.
     */
    override fun accept() {
        answer(ACCEPTED)
        current?.let(::contribute)
    }

    override fun refuse() = answer(REFUSED)

    override fun dismissForNow() {
        putOff = true
        asking.value = false
    }

    override fun reviewBegan(marksMoments: Boolean) {
        // Photo library videos, and reviews that do not mark moments, never count.
        current = reviewed()?.takeIf { marksMoments && it.source != ReviewSource.photos }
        val subject = current ?: return
        // Refused takes neither ask nor send.
        when (file["consent"]) {
            ACCEPTED -> contribute(subject)
            // Asks only when no answer is saved and the user has not put it off in this run.
            null -> asking.value = !putOff
        }
    }

    override fun reviewEnded() {
        current = null
        asking.value = false
    }

    /**
     * The card hides before the answer is saved.
     */
    private fun answer(consent: String) {
        asking.value = false
        file["consent"] = consent
        file.save()
    }

    private fun contribute(subject: ReviewSubject) {
        // Each take is sent only once, across runs, since the sent list is saved.
        if (!sent.add(subject.url)) return
        // The take is sent before the sent list is saved.
        outbox.send(SERVER, subject.url)
        file["sent"] = sent.joinToString("\n")
        file.save()
    }

    private companion object {
        const val SERVER = "contribution"
        const val ACCEPTED = "accepted"
        const val REFUSED = "refused"
    }
}
