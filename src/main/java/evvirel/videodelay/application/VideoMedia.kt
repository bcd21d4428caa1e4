package evvirel.videodelay.application

import java.awt.image.BufferedImage
import java.io.File

/** The video encoder, decoder and files, as the session, the gallery and the player use them. */
interface VideoMedia {
    /** One picture, encoded for the frame buffer and for takes. */
    fun encode(image: BufferedImage): ByteArray

    /**
     * Null when the bytes do not decode to a picture.
     */
    fun decode(frame: ByteArray): BufferedImage?

    /** Writes a video at [target], which must not exist yet; throws an IOException when it cannot. */
    fun write(target: File, frames: List<EncodedFrame>, sound: ShortArray, soundRate: Int)

    /** The video at [source], or null when it is none. */
    fun open(source: File): StoredVideo?

    /** Copies the video at [source] to [target], which must not exist yet, with [draw] drawn into each frame. */
    fun copy(source: File, target: File, draw: ((BufferedImage) -> Unit)? = null)
}

/** A frame encoded by [VideoMedia.encode], with its size and its time in nanoseconds. */
class EncodedFrame(val bytes: ByteArray, val width: Int, val height: Int, val nanos: Long)

/** A video opened for reading. */
interface StoredVideo {
    /** Each frame's time, in nanoseconds from the first frame. */
    val times: LongArray
    /**
     * In pixels. Their ratio is taken as the frame's aspect ratio.
     */
    val width: Int
    val height: Int

    /** The picture of frame [index], or null when it cannot be read. */
    fun frame(index: Int): BufferedImage?

    /** The 16-bit mono sound from the first frame on, [soundRate] samples a second; empty without sound. */
    fun sound(): ShortArray = ShortArray(0)

    /**
     * 16,000 samples a second unless overridden: 32,000 samples make 2 s of sound.
     */
    val soundRate: Int
        get() = 16_000
}
