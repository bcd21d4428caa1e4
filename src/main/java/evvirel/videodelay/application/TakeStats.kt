package evvirel.videodelay.application

import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.DayCalendar
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.KeyMomentHold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import java.io.File

/**
 * The archery stats of the takes kept in [gallery], published as its `statsFlow`. Each take is analysed once on
 * [scope] (poses by [model], then its clicks and key moments) and what it gives is kept beside it in
 * `shots.properties`: the clicks heard and the holds. The arrow speeds follow the setup in [settings], one a take
 * whose sound measures; both speeds and holds go by the day the take was recorded.
 */
class TakeStats(
    private val gallery: FileTakeGallery,
    private val media: VideoMedia,
    private val model: PoseModel,
    settings: SettingsStore,
    scope: CoroutineScope,
    private val calendar: DayCalendar = DayCalendar(),
) {
    /** Each take's clicks and holds by its url, read once. */
    private val known = mutableMapOf<String, Pair<List<Double>, List<Double>>>()

    init {
        scope.launch(Dispatchers.Default) {
            // Only a change to the arrow speed setup restarts the pass, not other settings.
            val setups = settings.settingsFlow.map { it.arrowSpeed }.distinctUntilChanged()
            // collectLatest drops a pass still going when the takes or the setup change; the yield
            // below is where it stops, between takes.
            combine(gallery.takesFlow, setups) { takes, setup -> takes to setup }.collectLatest { (takes, setup) ->
                val speeds = mutableMapOf<Double, MutableList<Double>>()
                val holds = mutableMapOf<Double, MutableList<Double>>()
                for (take in takes) {
                    yield()
                    // A take whose folder is gone adds nothing.
                    val (onsets, held) = shots(take) ?: continue
                    val day = calendar.startOfDay(take.recordedAt)
                    val result = setup?.let { ShotRules.measure(onsets, it) }
                    // Only a measured sound adds a speed; with no setup, or when the measure
                    // abstains, the take's holds still count.
                    if (result is ArrowSoundResult.measured) speeds.getOrPut(day) { mutableListOf() } += result.flight.kmh
                    holds.getOrPut(day) { mutableListOf() } += held
                }
                gallery.statsFlow.value = ArcheryStats.of(speeds, holds)
            }
        }
    }

    /** The clicks (seconds) and holds (seconds) of [take], analysed and kept the first time; null once it is gone. */
    private fun shots(take: KeptTake): Pair<List<Double>, List<Double>>? {
        val folder = File(take.url)
        if (!folder.isDirectory) return null
        // Looked up after the folder check, so a deleted take is never answered from the cache.
        known[take.url]?.let { return it }
        val file = PropertiesFile(folder, SHOTS)
        // A missing key means never analysed. An analysed take stores a string even with no
        // clicks, and a video that does not open stores empty lists, so neither is analysed again.
        if (file["onsets"] == null) {
            val facts = media.open(folder)?.shotFacts(model)
            keep(file, facts)
        }
        return (numbers(file["onsets"]) to numbers(file["holds"])).also { known[take.url] = it }
    }

    /**
     * An empty or missing value gives an empty list; "0.5,1.25" gives [0.5, 1.25].
     */
    private fun numbers(list: String?): List<Double> = list.orEmpty().split(',').filter { it.isNotEmpty() }.map { it.toDouble() }

    internal companion object {
        const val SHOTS = "shots.properties"

        /** Keeps the clicks and the holds of [facts] in [file]; a take's review keeps them too, sparing its analysis. */
        fun keep(file: PropertiesFile, facts: ShotFacts?) {
            file["onsets"] = facts?.onsets.orEmpty().joinToString(",")
            // Each hold is written as its duration in seconds.
            file["holds"] = KeyMomentHold.holds(facts?.moments.orEmpty()).joinToString(",") { "${it.duration.seconds}" }
            file.save()
        }
    }
}
