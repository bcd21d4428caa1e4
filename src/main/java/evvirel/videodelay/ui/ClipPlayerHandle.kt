package evvirel.videodelay.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import evvirel.videodelay.domain.Ticks
import kotlinx.coroutines.flow.StateFlow

/**
 * App-view of one open clip: play controls with a frame clock, plus the picture.
 */
interface ClipPlayerHandle {
    /** Known once the player is ready; null before. */
    val info: StateFlow<ClipInfo?>
    /**
     * Frame and instant arrive in one object, so readers never see a frame paired with another
     * frame's time.
     */
    val position: StateFlow<ClipPosition?>
    /**
     * Separate from position: a paused player still reports where it stands.
     */
    val isPlaying: StateFlow<Boolean>
    /** Null while everything is all right; a message otherwise. */
    val failure: StateFlow<String?>

    /** Move [delta] frames. */
    fun step(delta: Int)

    /** Play/pause. */
    fun playPause()

    /** Sets the playback rate. */
    fun setRate(rate: Double)

    /** Jumps to an instant on the clip's time. */
    fun seek(instant: Ticks)

    /** Must be called exactly once when the view leaves. */
    fun release()

    /** The picture itself, filling the space. */
    @Composable
    fun Picture(modifier: Modifier)
}
