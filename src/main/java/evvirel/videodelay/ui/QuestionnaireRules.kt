package evvirel.videodelay.ui

import evvirel.videodelay.domain.DiscoverySource

/**
 * Pure decisions of the questionnaire — its routing and its footer,
 * untangled from the composition.
 */
object QuestionnaireRules {
    /** The number of progress steps. */
    const val STEPS: Int = 2

    /** The question a given answer opens. */
    fun after(source: DiscoverySource?): QuestionnairePage? = when (source) {
        // No answer yet opens no follow-up page.
        null -> null
        DiscoverySource.socialMedia -> QuestionnairePage.whichNetwork
        DiscoverySource.other -> QuestionnairePage.whereElse
        else -> QuestionnairePage.sports
    }

    /**
     * The footer action the page offers; only sports sends.
     */
    enum class Footer {
        skip,
        send,
    }

    /**
     * null means the page shows no footer action — whereElse.
     */
    fun footer(page: QuestionnairePage): Footer? = when (page) {
        // Both can be skipped without an answer.
        QuestionnairePage.source, QuestionnairePage.whichNetwork -> Footer.skip
        QuestionnairePage.sports -> Footer.send
        QuestionnairePage.whereElse -> null
    }
}
