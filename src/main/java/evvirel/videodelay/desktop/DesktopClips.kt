/*
 * Serves the gallery's takes on the desktop and plays them. Thumbnails are cached by take url and
 * made from each video's first frame. Imports and discards go straight to the gallery, and each
 * player call makes a new FramePlayer. The player opens its video on the IO dispatcher, then
 * publishes the clip's info and position. It moves frame by frame through `move`, which sets both
 * the position and `shown`; a separate collector decodes the frame in `shown` into `picture`.
 * Stepping, seeking, play/pause and the playback loop all move frames while holding the player's
 * lock.
 */
package evvirel.videodelay.desktop

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import evvirel.videodelay.application.FileTakeGallery
import evvirel.videodelay.application.StoredVideo
import evvirel.videodelay.application.VideoMedia
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.Ticks
import evvirel.videodelay.ui.ClipInfo
import evvirel.videodelay.ui.ClipPlayerHandle
import evvirel.videodelay.ui.ClipPosition
import evvirel.videodelay.ui.ClipsHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** The takes of [gallery] on the desktop: thumbnails, imports and a frame-by-frame player of the videos [media] writes. */
class DesktopClips(private val gallery: FileTakeGallery, private val media: VideoMedia) : ClipsHost {
    private val thumbnails = ConcurrentHashMap<String, ImageBitmap>()

    /**
     * A cached thumbnail returns at once. Otherwise the first frame is read on IO and scaled; the
     * result is null when the video or its first frame cannot be read.
     */
    override suspend fun thumbnail(take: KeptTake): ImageBitmap? = thumbnails[take.url] ?: withContext(Dispatchers.IO) {
        media.open(File(take.url))?.frame(0)?.let { first ->
            val small = BufferedImage(THUMBNAIL_WIDTH, THUMBNAIL_WIDTH * first.height / first.width, BufferedImage.TYPE_INT_RGB)
            small.createGraphics().apply { drawImage(first, 0, 0, small.width, small.height, null); dispose() }
            small.toComposeImageBitmap().also { thumbnails[take.url] = it }
        }
    }

    /** Throws an IOException when the picked file is no video. */
    override suspend fun importVideo(picked: String): ReviewSubject = withContext(Dispatchers.IO) { gallery.importVideo(picked) }

    override fun discardImport(subject: ReviewSubject) = gallery.discard(subject)

    /**
     * Each call opens the video again with its own scope, which lives until release.
     */
    override fun player(url: String): ClipPlayerHandle = FramePlayer(url, media)

    private companion object {
        const val THUMBNAIL_WIDTH = 320
    }
}

/**
 * Plays the video at [url] frame by frame: each frame waits its time over the rate, and the shown frame is
 * decoded on its own, the newest request first.
 */
internal class FramePlayer(url: String, media: VideoMedia) : ClipPlayerHandle {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val infos = MutableStateFlow<ClipInfo?>(null)
    private val positions = MutableStateFlow<ClipPosition?>(null)
    private val playing = MutableStateFlow(false)
    private val failures = MutableStateFlow<String?>(null)
    /**
     * The frame index to decode and show; -1 until the first move.
     */
    private val shown = MutableStateFlow(-1)
    private val picture = MutableStateFlow<ImageBitmap?>(null)
    @Volatile
    private var video: StoredVideo? = null
    @Volatile
    private var rate = 1.0
    private var playback: Job? = null

    override val info: StateFlow<ClipInfo?> = infos.asStateFlow()
    override val position: StateFlow<ClipPosition?> = positions.asStateFlow()
    override val isPlaying: StateFlow<Boolean> = playing.asStateFlow()
    override val failure: StateFlow<String?> = failures.asStateFlow()

    init {
        scope.launch(Dispatchers.IO) {
            val opened = media.open(File(url))?.takeIf { it.times.isNotEmpty() }
            if (opened == null) {
                failures.value = IOException("Cannot play $url").toString()
                return@launch
            }
            video = opened
            val times = opened.times
            // The mean gap between frames. The duration adds one gap so the last frame's span
            // counts: frames at 0, 40 and 80 ms give a span of 40 ms, a duration of 120 ms and
            // 120000 ticks.
            val frameSpan = if (times.size > 1) (times.last() - times.first()) / (times.size - 1) else 0L
            // Needs `video` set just above, since `ticks` reads it.
            move(0)
            infos.value = ClipInfo(times.size, ticks(0), TickSpan((times.last() - times.first() + frameSpan) / 1000), opened.width, opened.height)
        }
        scope.launch {
            // A frame asked for while another is decoding is taken up next, and requests passed
            // over are skipped.
            shown.collectLatest { frame ->
                val image = video?.takeIf { frame >= 0 }?.frame(frame) ?: return@collectLatest
                picture.value = image.toComposeImageBitmap()
            }
        }
    }

    /** Leaves the player paused on the frame [delta] frames away. */
    @Synchronized
    override fun step(delta: Int) {
        val frames = video?.times?.size ?: return
        pause()
        // Clamped to the clip: with 10 frames, stepping +5 from frame 8 stops at frame 9.
        move(((positions.value?.frame ?: 0) + delta).coerceIn(0, frames - 1))
    }

    @Synchronized
    override fun playPause() {
        if (playing.value) return pause()
        val times = video?.times ?: return
        // Play at the last frame starts again from the first.
        if ((positions.value?.frame ?: 0) >= times.size - 1) move(0)
        playing.value = true
        playback = scope.launch {
            while (true) {
                val frame = positions.value?.frame ?: 0
                if (frame >= times.size - 1) break
                // The wait is the gap to the next frame in milliseconds, over the rate: a gap of
                // 33333333 ns at rate 2 waits 16 ms.
                delay(((times[frame + 1] - times[frame]) / 1_000_000.0 / rate).toLong())
                // `playing` is checked again under the lock, so a pause or step that came during
                // the wait is not overridden by this move.
                synchronized(this@FramePlayer) { if (playing.value) move(frame + 1) }
            }
            // Reached only when the last frame is shown; a cancelled loop leaves `playing` to
            // `pause`.
            playing.value = false
        }
    }

    /**
     * Read at each frame's wait, so a new rate applies from the next frame on.
     */
    override fun setRate(rate: Double) {
        this.rate = rate
    }

    /** Shows the last frame at or before [instant]. */
    @Synchronized
    override fun seek(instant: Ticks) {
        val times = video?.times ?: return
        // A tick is a whole microsecond: a frame's time in ticks drops its last nanoseconds.
        val at = instant.value * 1000 + 999 + times.first()
        // -1 when the instant comes before the first frame; that case shows frame 0.
        val index = times.indexOfLast { it <= at }
        move(index.coerceAtLeast(0))
    }

    override fun release() {
        // Cancels the opening, the decoding and any playback still running.
        scope.cancel()
    }

    @Composable
    override fun Picture(modifier: Modifier) {
        val image by picture.collectAsState()
        image?.let { Image(it, contentDescription = null, modifier = modifier, contentScale = ContentScale.FillBounds) }
    }

    private fun pause() {
        playback?.cancel()
        playback = null
        playing.value = false
    }

    private fun move(frame: Int) {
        positions.value = ClipPosition(frame, ticks(frame))
        shown.value = frame
    }

    /** The frame's instant on the clip's clock, which starts at zero. */
    private fun ticks(frame: Int): Ticks = video!!.times.let { Ticks((it[frame] - it.first()) / 1000) }
}
