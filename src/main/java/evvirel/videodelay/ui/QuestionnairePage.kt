package evvirel.videodelay.ui

/**
 * The questionnaire's pages.
 */
enum class QuestionnairePage {
    /**
     * Declaration order is the routing order; source is the entry page and the only one with no
     * way back.
     */
    source,
    whichNetwork,
    whereElse,
    sports,
    ;

    /** The progress step this page counts as. */
    val step: Int
        get() = if (this == sports) 2 else 1

    val canGoBack: Boolean
        get() = this != source
}
