// Stand-in for the video encoder, decoder and video files: no video codec is at hand here. A frame is encoded as a
// JPEG through the JDK's ImageIO, and a video is a folder of those frames (`frame-00000.jpg`, …) with the sound as a
// 16-bit mono `sound.wav` and a small `clip.properties` holding the size and each frame's time.
package evvirel.videodelay.stubs

import evvirel.videodelay.application.EncodedFrame
import evvirel.videodelay.application.StoredVideo
import evvirel.videodelay.application.VideoMedia
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Properties
import javax.imageio.ImageIO
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem

class FrameSequenceMedia : VideoMedia {
    override fun encode(image: BufferedImage): ByteArray {
        val out = ByteArrayOutputStream()
        if (!ImageIO.write(image, "jpg", out)) throw IOException("No JPEG writer for this picture")
        return out.toByteArray()
    }

    override fun decode(frame: ByteArray): BufferedImage? = ImageIO.read(ByteArrayInputStream(frame))

    override fun write(target: File, frames: List<EncodedFrame>, sound: ShortArray, soundRate: Int) {
        if (!target.mkdirs()) throw IOException("Cannot create $target")
        frames.forEachIndexed { i, frame -> File(target, frameName(i)).writeBytes(frame.bytes) }
        val pcm = ByteBuffer.allocate(sound.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        pcm.asShortBuffer().put(sound)
        val format = AudioFormat(soundRate.toFloat(), 16, 1, true, false)
        AudioInputStream(ByteArrayInputStream(pcm.array()), format, sound.size.toLong()).use {
            AudioSystem.write(it, AudioFileFormat.Type.WAVE, File(target, SOUND))
        }
        val first = frames.firstOrNull()?.nanos ?: 0L
        val clip = Properties()
        clip.setProperty("width", "${frames.firstOrNull()?.width ?: 0}")
        clip.setProperty("height", "${frames.firstOrNull()?.height ?: 0}")
        clip.setProperty("times", frames.joinToString(",") { "${it.nanos - first}" })
        File(target, CLIP).outputStream().use { clip.store(it, null) }
    }

    override fun open(source: File): StoredVideo? {
        val meta = File(source, CLIP).takeIf { it.isFile } ?: return null
        val clip = Properties().apply { meta.inputStream().use { load(it) } }
        val times = clip.getProperty("times").orEmpty().split(',').filter { it.isNotEmpty() }.map { it.toLong() }
        return object : StoredVideo {
            override val times = times.toLongArray()
            override val width = clip.getProperty("width").toInt()
            override val height = clip.getProperty("height").toInt()

            override fun frame(index: Int): BufferedImage? = runCatching { ImageIO.read(File(source, frameName(index))) }.getOrNull()

            override val soundRate = runCatching { AudioSystem.getAudioFileFormat(File(source, SOUND)).format.sampleRate.toInt() }.getOrDefault(16_000)

            override fun sound(): ShortArray = runCatching {
                val bytes = AudioSystem.getAudioInputStream(File(source, SOUND)).use { it.readBytes() }
                ShortArray(bytes.size / 2).also { ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }
            }.getOrDefault(ShortArray(0))
        }
    }

    override fun copy(source: File, target: File, draw: ((BufferedImage) -> Unit)?) {
        if (!File(source, CLIP).isFile) throw IOException("Not a video: $source")
        if (!target.mkdirs()) throw IOException("Cannot create $target")
        source.listFiles { f -> f.name == CLIP || f.name == SOUND || f.name.startsWith("frame-") }.orEmpty()
            .forEach { it.copyTo(File(target, it.name)) }
        if (draw == null) return
        target.listFiles { f -> f.name.startsWith("frame-") }.orEmpty().forEach { frame ->
            val image = ImageIO.read(frame) ?: throw IOException("Cannot read $frame")
            draw(image)
            frame.writeBytes(encode(image))
        }
    }

    private fun frameName(index: Int) = "frame-%05d.jpg".format(index)

    private companion object {
        const val CLIP = "clip.properties"
        const val SOUND = "sound.wav"
    }
}
