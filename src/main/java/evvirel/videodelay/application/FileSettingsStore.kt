/*
 * Holds the settings in one flow, read from the file when the store is built. update applies a
 * change and writes every settings key back. The two seen flags skip the flow, are read straight
 * from the file, and are only ever set here, never cleared.
 */
package evvirel.videodelay.application

import evvirel.videodelay.domain.ArrowSpeedSetup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/** The settings and one-shot flags, kept in `settings.properties` of the data [folder]. */
class FileSettingsStore(folder: File) : SettingsStore {
    private val file = PropertiesFile(folder, "settings.properties")
    /**
     * read() uses file, so file must be declared above this line.
     */
    private val state = MutableStateFlow(read())

    override val settingsFlow: StateFlow<Settings> = state.asStateFlow()

    /**
     * The change lambda runs on the current value, and the full result is written whether or not
     * anything changed.
     */
    override fun update(change: Settings.() -> Settings) {
        state.value = state.value.change()
        write(state.value)
    }

    override val practisesArchery: Boolean
        get() = settings.practisesArchery

    override fun setUsageStats(on: Boolean) = update { copy(usageStats = on) }

    override val hasSeenSpeedConditions: Boolean
        get() = file[SEEN_SPEED_CONDITIONS] == "true"

    override fun sawSpeedConditions() = see(SEEN_SPEED_CONDITIONS)

    override val hasSeenConsoleIntro: Boolean
        get() = file[SEEN_CONSOLE_INTRO] == "true"

    override fun sawConsoleIntro() = see(SEEN_CONSOLE_INTRO)

    private fun see(flag: String) {
        // An already-set flag is not saved again.
        if (file[flag] == "true") return
        file[flag] = true
        file.save()
    }

    private fun read(): Settings {
        // A setup exists only when the distance key is present. Then pointAhead, phoneToArcher and
        // temperatureCelsius must be present too, while the target override is optional.
        val distance = file["arrowSpeed.distance"]?.toDouble()
        return Settings(
            arrowSpeed = distance?.let {
                ArrowSpeedSetup(
                    distance = it,
                    pointAhead = file["arrowSpeed.pointAhead"]!!.toDouble(),
                    phoneToArcher = file["arrowSpeed.phoneToArcher"]!!.toDouble(),
                    phoneToTargetOverride = file["arrowSpeed.phoneToTargetOverride"]?.toDouble(),
                    temperatureCelsius = file["arrowSpeed.temperatureCelsius"]!!.toDouble(),
                )
            },
            usageStats = file["usageStats"] == "true",
            practisesArchery = file["practisesArchery"] == "true",
            debugMode = file["debugMode"] == "true",
            language = file["language"] ?: "",
        )
    }

    private fun write(settings: Settings) {
        val setup = settings.arrowSpeed
        // With no setup, every arrowSpeed key is removed, since a null value removes its key. The
        // next read then gives a null arrowSpeed.
        file["arrowSpeed.distance"] = setup?.distance
        file["arrowSpeed.pointAhead"] = setup?.pointAhead
        file["arrowSpeed.phoneToArcher"] = setup?.phoneToArcher
        file["arrowSpeed.phoneToTargetOverride"] = setup?.phoneToTargetOverride
        file["arrowSpeed.temperatureCelsius"] = setup?.temperatureCelsius
        file["usageStats"] = settings.usageStats
        file["practisesArchery"] = settings.practisesArchery
        file["debugMode"] = settings.debugMode
        file["language"] = settings.language
        file.save()
    }

    private companion object {
        const val SEEN_SPEED_CONDITIONS = "seenSpeedConditions"
        const val SEEN_CONSOLE_INTRO = "seenConsoleIntro"
    }
}
