package evvirel.videodelay.application

import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.LinkTransport
import evvirel.videodelay.domain.Rung
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/**
 * Sends usage reports to the [outbox] while the usage statistics are on in [settings], dropping
 * repeats: a state is sent when it changes, a close only after an open. The rating offer is kept in
 * `rating.properties` of the data [folder]: the star shows once [RATING_TAKES] takes were recorded
 * since it was last tapped, and never after the store was opened from the prompt.
 */
class LocalUsageReporter(folder: File, private val settings: SettingsStore, private val outbox: Outbox) : UsageReporter {
    private val file = PropertiesFile(folder, "rating.properties")
    /**
     * The take count survives restarts.
     */
    private var takes = file["takes"]?.toInt() ?: 0
    private var rated = file["rated"] == "true"
    private val offers = MutableStateFlow(offered())
    private var reviewOpen = false
    /**
     * These start values mean a first report of full or framing sends nothing.
     */
    private var rung = Rung.full
    private var activity = Activity.framing

    override val offersRatingFlow: StateFlow<Boolean> = offers.asStateFlow()

    override fun fedAConsole(transport: LinkTransport?) = send("fedAConsole transport=$transport")

    override fun reviewOpened(fromLibrary: Boolean) {
        reviewOpen = true
        send("reviewOpened fromLibrary=$fromLibrary")
    }

    override fun reviewClosed() {
        // A close without an open is dropped.
        if (!reviewOpen) return
        reviewOpen = false
        send("reviewClosed")
    }

    override fun degraded(rung: Rung) {
        if (rung == this.rung) return
        this.rung = rung
        send("degraded rung=$rung")
    }

    override fun activityChanged(activity: Activity) {
        if (activity == this.activity) return
        this.activity = activity
        send("activityChanged activity=$activity")
    }

    override fun recorded(seconds: Double, framesPerSecond: Long) {
        send("recorded seconds=$seconds framesPerSecond=$framesPerSecond")
        // Takes are counted even while usage stats are off; only the send depends on the setting.
        takes++
        saveRating()
    }

    override fun imported() = send("imported")

    override fun usedLive() = send("usedLive")

    override fun usedDelay(seconds: Double) = send("usedDelay seconds=$seconds")

    override fun usedGrid() = send("usedGrid")

    override fun usedSkeleton() = send("usedSkeleton")

    override fun usedGuides() = send("usedGuides")

    /** The prompt is open: the star waits for [RATING_TAKES] more takes, unless the store is opened. */
    override fun tappedStar() {
        send("tappedStar")
        // Resetting hides the star until 3 more takes are recorded.
        takes = 0
        saveRating()
    }

    override fun tappedStore() {
        send("tappedStore")
        // Nothing here sets rated back to false, so the star stays hidden.
        rated = true
        saveRating()
    }

    /**
     * E.g. 3 takes and not rated shows the star; 2 takes do not.
     */
    private fun offered(): Boolean = !rated && takes >= RATING_TAKES

    private fun saveRating() {
        // The flow updates before the file is written.
        offers.value = offered()
        file["takes"] = takes
        file["rated"] = rated
        file.save()
    }

    private fun send(report: String) {
        // The setting is read on each send, so turning stats off stops reports at once.
        if (settings.settings.usageStats) outbox.send(SERVER, report)
    }

    private companion object {
        const val SERVER = "usage"

        /** Takes recorded before the rating star shows. */
        const val RATING_TAKES = 3
    }
}
