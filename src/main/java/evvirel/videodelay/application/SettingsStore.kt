package evvirel.videodelay.application

import kotlinx.coroutines.flow.StateFlow

/** The app's stored settings and one-shot flags. */
interface SettingsStore {
    val settingsFlow: StateFlow<Settings>

    /**
     * The current value of settingsFlow at the moment of reading.
     */
    val settings: Settings
        get() = settingsFlow.value

    /** Applies [change] to the current settings, stores the result and publishes it. */
    fun update(change: Settings.() -> Settings)

    /** Whether Archery is switched on, from the current settings. */
    val practisesArchery: Boolean

    /** The usage statistics opt-in. */
    fun setUsageStats(on: Boolean)

    val hasSeenSpeedConditions: Boolean

    /** Marks the arrow speed conditions as seen; calling it again changes nothing. */
    fun sawSpeedConditions()

    val hasSeenConsoleIntro: Boolean

    /**
     * Marks the console intro as seen.
     */
    fun sawConsoleIntro()
}
