package evvirel.videodelay.ui

import androidx.compose.runtime.DisposableEffectResult

/// Releases the player when the effect leaves the composition.
internal class PlayerRelease(
    private val player: ClipPlayerHandle,
) : DisposableEffectResult {
    /**
     * Once the effect leaves the composition, this is the single release the handle requires.
     */
    override fun dispose() = player.release()
}
