package evvirel.videodelay.application

import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.domain.SocialNetwork
import evvirel.videodelay.domain.Sport
import kotlinx.coroutines.flow.StateFlow

/** The questionnaire: when it is due, and the answers until they are sent. */
interface QuestionnaireStore {
    /** True while the questionnaire is due; only [submit] ends it. */
    val isAskingFlow: StateFlow<Boolean>

    /** The camera permission was decided; the store decides whether to ask. */
    fun appeared()

    val answersFlow: StateFlow<Answers>

    val answers: Answers
        get() = answersFlow.value

    fun choose(source: DiscoverySource)

    fun name(network: SocialNetwork)

    fun writeSourceNote(note: String)

    /** Adds or removes [sport]. */
    fun toggle(sport: Sport)

    /** Written on every keystroke, already clipped. */
    fun writeSportsNote(note: String)

    /** Sends the answers and stops asking. */
    fun submit()

    companion object {
        /** The longest note the store keeps. */
        private const val MAXIMUM_NOTE_LENGTH: Int = 200

        /** [text] cut to what the store keeps. */
        fun clipped(text: String): String = text.take(MAXIMUM_NOTE_LENGTH)
    }
}
