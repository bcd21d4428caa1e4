package evvirel.videodelay.ui

import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.Ticks

/** What the player reports back after opening a clip. */
data class ClipInfo(
    val frames: Int,
    val first: Ticks,
    val span: TickSpan,
    val displayWidth: Int,
    val displayHeight: Int,
)
