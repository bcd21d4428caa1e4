// Stand-in for the device camera and microphone: no camera or microphone can be had here. It draws a synthetic
// archer (a stick figure whose joints carry marker colours), a target and a running clock into each frame at the
// size and rate asked for, and makes the matching sound: low noise, a click when the arrow leaves the bow and one
// when it lands in the target.
package evvirel.videodelay.stubs

import evvirel.videodelay.application.CameraDevice
import evvirel.videodelay.domain.CameraLenses
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/** What happens in front of the synthetic camera: one shot every [CYCLE] seconds. */
object SyntheticScene {
    const val CYCLE = 8.0
    /** Seconds into a cycle: the archer raises the bow, draws to anchor, releases. */
    const val RAISE = 1.5
    const val ANCHOR = 3.0
    const val RELEASE = 5.0
    /** The scene's arrow flies this fast over this distance; the phone stands beside the archer. */
    const val ARROW_SPEED = 62.0
    const val TARGET_DISTANCE = 18.0
    const val SOUND_SPEED = 343.0
    /** When the arrow reaches the target, and when that sound reaches the phone beside the archer. */
    const val IMPACT = RELEASE + TARGET_DISTANCE / ARROW_SPEED
    const val IMPACT_HEARD = IMPACT + TARGET_DISTANCE / SOUND_SPEED

    /** The joints' marker colours, in the order of [joints]. */
    val markers: List<Pair<String, Int>> = listOf(
        "head" to 0xFF2020, "neck" to 0xFF8C00, "leftShoulder" to 0xFFE000, "rightShoulder" to 0x20E020,
        "leftElbow" to 0x00E0E0, "rightElbow" to 0x2060FF, "leftWrist" to 0xA040FF, "rightWrist" to 0xFF40C0,
        "leftHip" to 0x808000, "rightHip" to 0x008080, "leftAnkle" to 0x800080, "rightAnkle" to 0x804000,
    )

    /** The figure's joints at [t] seconds, in 0..1 picture coordinates (x right, y down), before zoom. */
    fun joints(t: Double): List<Pair<Double, Double>> {
        val c = ((t % CYCLE) + CYCLE) % CYCLE
        val raise = ease((c - RAISE) / (ANCHOR - RAISE) * 2)
        val draw = if (c < RELEASE) ease((c - ANCHOR) / 0.8) else max(0.0, 1 - (c - RELEASE) / 0.4)
        val lower = ease((c - RELEASE - 1.2) / 1.0)
        val up = raise * (1 - lower)
        val sway = 0.004 * sin(t * 2 * PI / 3)
        val x = 0.32 + sway
        val bowArmY = 0.62 - 0.24 * up
        return listOf(
            x to 0.2, x to 0.3,
            x + 0.04 to 0.32, x - 0.04 to 0.32,
            x + 0.04 + 0.1 * up to bowArmY - 0.04 * up + 0.06 * (1 - up),
            x - 0.06 + 0.02 * draw to 0.42 - 0.1 * up,
            x + 0.05 + 0.2 * up to bowArmY - 0.02,
            x - 0.02 + 0.02 * up - 0.04 * draw to 0.5 - 0.2 * up,
            x + 0.03 to 0.56, x - 0.03 to 0.56,
            x + 0.06 to 0.86, x - 0.05 to 0.86,
        )
    }

    private fun ease(v: Double): Double { val c = min(1.0, max(0.0, v)); return c * c * (3 - 2 * c) }

    /** Draws the scene at [t] seconds into a new [width]×[height] picture. */
    fun picture(t: Double, width: Int, height: Int, front: Boolean, zoom: Double): BufferedImage {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF)
        g.color = if (front) Color(0x2E3440) else Color(0x3B4A3A)
        g.fillRect(0, 0, width, height)
        g.color = Color(0x556B4F)
        g.fillRect(0, (height * 0.86).toInt(), width, height)
        val z = max(1.0, zoom)
        fun px(p: Pair<Double, Double>): Pair<Int, Int> {
            val mx = if (front) 1 - p.first else p.first
            return ((0.5 + (mx - 0.5) * z) * width).toInt() to ((0.5 + (p.second - 0.5) * z) * height).toInt()
        }
        val c = ((t % CYCLE) + CYCLE) % CYCLE
        // The target, and the arrow in flight or stuck in it.
        val (tx, ty) = px(0.86 to 0.55)
        val ring = (0.05 * height * z).toInt().coerceAtLeast(3)
        for ((i, col) in listOf(0xF2F2F2, 0x202020, 0x3070F0, 0xE03030, 0xF0D020).withIndex()) {
            g.color = Color(col); val r = ring * (5 - i) / 5; g.fillOval(tx - r, ty - r, 2 * r, 2 * r)
        }
        val j = joints(t).map(::px)
        if (c >= RELEASE && c < IMPACT + 1.5) {
            val f = min(1.0, (c - RELEASE) / (IMPACT - RELEASE))
            val (sx, sy) = j[6]
            val ax = (sx + (tx - sx) * f).toInt(); val ay = (sy + (ty - sy) * f).toInt()
            g.color = Color.WHITE; g.stroke = BasicStroke(max(1f, height / 240f)); g.drawLine(ax - ring, ay, ax, ay)
        }
        g.color = Color(0xD8D8D8)
        g.stroke = BasicStroke(max(2f, height / 120f))
        for ((a, b) in listOf(0 to 1, 1 to 2, 1 to 3, 2 to 4, 4 to 6, 3 to 5, 5 to 7, 2 to 8, 3 to 9, 8 to 9, 8 to 10, 9 to 11)) {
            g.drawLine(j[a].first, j[a].second, j[b].first, j[b].second)
        }
        val dot = max(3, height / 60)
        for ((i, p) in j.withIndex()) {
            g.color = Color(markers[i].second); g.fillRect(p.first - dot / 2, p.second - dot / 2, dot, dot)
        }
        // The running clock.
        g.color = Color.WHITE
        g.font = Font(Font.MONOSPACED, Font.BOLD, max(10, height / 18))
        val centis = (t * 100).toLong()
        g.drawString(String.format("%02d:%02d.%02d", centis / 6000, centis / 100 % 60, centis % 100), width / 30, height / 12)
        g.dispose()
        return image
    }

    /** [count] 16-bit samples of the scene's sound at [rate] per second, from [t] seconds on. */
    fun sound(t: Double, count: Int, rate: Int, random: Random = Random(t.toBits())): ShortArray = ShortArray(count) { i ->
        val s = t + i.toDouble() / rate
        val c = ((s % CYCLE) + CYCLE) % CYCLE
        var v = random.nextDouble(-300.0, 300.0)
        for (at in doubleArrayOf(RELEASE, IMPACT_HEARD)) {
            val d = c - at
            if (d >= 0 && d < 0.03) v += 20000 * sin(2 * PI * 2200 * d) * (1 - d / 0.03)
        }
        v.coerceIn(-32767.0, 32767.0).toInt().toShort()
    }
}

/**
 * A camera of the synthetic scene: front or back, with a zoom factor. [start] delivers frames on its own thread at
 * the asked size and rate, each with its time (nanoseconds on the capture clock) and the sound since the frame
 * before; [stop] ends them.
 */
class SyntheticCamera(val front: Boolean) {
    @Volatile var zoom = 1.0
    private var thread: Thread? = null

    @Synchronized
    fun start(width: Int, height: Int, fps: Int, onFrame: (image: BufferedImage, nanos: Long, sound: ShortArray) -> Unit) {
        stop()
        thread = Thread({
            val start = System.nanoTime()
            val step = 1_000_000_000L / fps
            var n = 0L
            var heard = 0L
            try {
                while (!Thread.currentThread().isInterrupted) {
                    val nanos = n * step
                    val t = nanos / 1e9
                    // The sound runs on unbroken, from the last sample heard to the end of this frame.
                    val until = (nanos + step) * SOUND_RATE / 1_000_000_000L
                    val sound = SyntheticScene.sound(heard.toDouble() / SOUND_RATE, (until - heard).toInt(), SOUND_RATE)
                    heard = until
                    onFrame(SyntheticScene.picture(t, width, height, front, zoom), nanos, sound)
                    // Like a real camera, frames the receiver was too slow for are skipped, so the scene keeps time.
                    n = max(n + 1, (System.nanoTime() - start) / step)
                    val wait = start + n * step - System.nanoTime()
                    if (wait > 0) Thread.sleep(wait / 1_000_000, (wait % 1_000_000).toInt())
                }
            } catch (_: InterruptedException) {
            }
        }, "synthetic-camera").apply { isDaemon = true; start() }
    }

    @Synchronized
    fun stop() {
        thread?.let { it.interrupt(); it.join(1000) }
        thread = null
    }

    companion object {
        const val SOUND_RATE = 16_000
    }
}

/**
 * A [SyntheticCamera] as the capture session's camera: the back one has three lens stops and zooms up to 10×, the
 * front one zooms up to 3×; the sound of each frame waits for [takeSound].
 */
class SyntheticCameraDevice(front: Boolean) : CameraDevice {
    private val camera = SyntheticCamera(front)
    private var sound = ShortArray(0)

    override val lenses = if (front) CameraLenses(listOf(1.0), 1.0, 3.0) else CameraLenses(listOf(1.0, 2.0, 5.0), 1.0, 10.0)

    override val soundRate = SyntheticCamera.SOUND_RATE

    override fun start(width: Int, height: Int, fps: Int, onFrame: (BufferedImage) -> Unit) =
        camera.start(width, height, fps) { image, _, samples ->
            synchronized(this) { sound += samples }
            onFrame(image)
        }

    override fun stop() = camera.stop()

    override fun setZoom(zoom: Double) {
        camera.zoom = zoom
    }

    @Synchronized
    override fun takeSound(): ShortArray = sound.also { sound = ShortArray(0) }
}
