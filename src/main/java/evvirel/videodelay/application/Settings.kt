package evvirel.videodelay.application

import evvirel.videodelay.domain.ArrowSpeedSetup

/** The stored settings, changed through [SettingsStore.update]. */
data class Settings(
    /** The arrow speed setup; null until one is saved. */
    val arrowSpeed: ArrowSpeedSetup? = null,
    /** The usage statistics opt-in, set through [SettingsStore.setUsageStats]. */
    val usageStats: Boolean = false,
    val practisesArchery: Boolean = false,
    /** Shows the diagnostics in the settings. */
    val debugMode: Boolean = false,
    /** The language chosen in the app, kept for the container's language choice; "" follows the system. */
    val language: String = "",
)
