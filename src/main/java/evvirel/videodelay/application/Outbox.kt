package evvirel.videodelay.application

/**
 * Where the app's sends to its servers go: usage reports, questionnaire answers and contributed
 * takes. The stores call it only for what the user allowed.
 */
fun interface Outbox {
    /** Sends one [record] to [server]. */
    fun send(server: String, record: String)
}
