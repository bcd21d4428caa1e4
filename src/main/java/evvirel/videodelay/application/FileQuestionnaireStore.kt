/*
 * Stores questionnaire answers and sends them once. The choice answers live in a state flow, and
 * the two notes in plain variables outside it. All of them are loaded from the file when the store
 * is built. Every edit ends in save, which rewrites all five answer keys and the whole file.
 * appeared raises the asking flag unless "sent" is stored as true. submit lowers it, sends one
 * record through the outbox and then marks "sent", so later calls send nothing.
 */
package evvirel.videodelay.application

import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.domain.SocialNetwork
import evvirel.videodelay.domain.Sport
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/**
 * The questionnaire, kept in `questionnaire.properties` of the data [folder]: asked from the first
 * decided camera permission until it is sent, once, to the [outbox]. An answer to a page the
 * chosen source no longer leads to is dropped, and so is a note whose answer is dropped.
 */
class FileQuestionnaireStore(folder: File, private val outbox: Outbox) : QuestionnaireStore {
    private val file = PropertiesFile(folder, "questionnaire.properties")
    /**
     * Starts false on each launch; only appeared can raise it.
     */
    private val asking = MutableStateFlow(false)
    /**
     * Sports are stored as comma-joined enum names, and empty pieces are dropped, so a missing key
     * gives an empty set.
     */
    private val state = MutableStateFlow(
        Answers(
            source = file["source"]?.let { DiscoverySource.valueOf(it) },
            social = file["social"]?.let { SocialNetwork.valueOf(it) },
            sports = file["sports"].orEmpty().split(',').filter { it.isNotEmpty() }.map { Sport.valueOf(it) }.toSet(),
        )
    )
    /**
     * The notes are not part of Answers, so answersFlow never shows them; only save and submit
     * read them.
     */
    private var sourceNote = file["sourceNote"].orEmpty()
    private var sportsNote = file["sportsNote"].orEmpty()

    override val isAskingFlow: StateFlow<Boolean> = asking.asStateFlow()

    override fun appeared() {
        if (file["sent"] != "true") asking.value = true
    }

    override val answersFlow: StateFlow<Answers> = state.asStateFlow()

    override fun choose(source: DiscoverySource) {
        // Any source but other clears the source note. Any source but socialMedia clears the
        // network, while choosing socialMedia again keeps the one named.
        if (source != DiscoverySource.other) sourceNote = ""
        change { copy(source = source, social = social.takeIf { source == DiscoverySource.socialMedia }) }
    }

    /**
     * The network is set whatever the chosen source is.
     */
    override fun name(network: SocialNetwork) = change { copy(social = network) }

    override fun writeSourceNote(note: String) {
        sourceNote = QuestionnaireStore.clipped(note)
        save()
    }

    override fun toggle(sport: Sport) {
        // Removing other also clears its note. Adding to a full set changes nothing and saves
        // nothing.
        if (sport in answers) {
            if (sport == Sport.other) sportsNote = ""
            change { copy(sports = sports - sport) }
        } else if (!answers.isFull) {
            change { copy(sports = sports + sport) }
        }
    }

    override fun writeSportsNote(note: String) {
        sportsNote = QuestionnaireStore.clipped(note)
        save()
    }

    override fun submit() {
        // Lowered before the sent check, so a repeated submit still hides the questionnaire.
        asking.value = false
        if (file["sent"] == "true") return
        val a = answers
        // Newlines in the notes become spaces, keeping the record on one line, e.g. "source=other
        // social= sports= sourceNote=a b sportsNote=".
        outbox.send(
            SERVER,
            "source=${a.source ?: ""} social=${a.social ?: ""} sports=${a.sports.joinToString(",")} " +
                "sourceNote=${sourceNote.replace('\n', ' ')} sportsNote=${sportsNote.replace('\n', ' ')}",
        )
        // Set only after send returns, so if send throws, "sent" stays unset.
        file["sent"] = true
        save()
    }

    private fun change(change: Answers.() -> Answers) {
        state.value = state.value.change()
        save()
    }

    private fun save() {
        val a = answers
        // A null answer removes its key, which the constructor reads back as null.
        file["source"] = a.source?.name
        file["social"] = a.social?.name
        file["sports"] = a.sports.joinToString(",")
        file["sourceNote"] = sourceNote
        file["sportsNote"] = sportsNote
        file.save()
    }

    private companion object {
        const val SERVER = "questionnaire"
    }
}
