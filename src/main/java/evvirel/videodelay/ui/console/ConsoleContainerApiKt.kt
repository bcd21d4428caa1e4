@file:JvmName("ConsoleContainerApiKt")

package evvirel.videodelay.ui.console

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Shared default for reduceMotion; exposed read-only so it remains false.
 */
internal val NoReduceMotion: StateFlow<Boolean> = MutableStateFlow(false)
