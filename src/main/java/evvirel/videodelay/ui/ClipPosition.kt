package evvirel.videodelay.ui

import evvirel.videodelay.domain.Ticks

/**
 * Where the player stands: the frame index and its instant, always together.
 */
data class ClipPosition(val frame: Int, val time: Ticks)
