package evvirel.videodelay.desktop

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import evvirel.videodelay.stubs.DesktopRequests
import evvirel.videodelay.stubs.ImageFileScanner
import evvirel.videodelay.ui.CodeScanner
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.PlatformUi
import evvirel.videodelay.ui.drawSkeleton
import java.awt.FileDialog
import java.awt.Frame
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.min
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

/**
 * The capture app's platform on the desktop: the session's picture drawn aspect-fit, back on the Escape key (see
 * [onKeyEvent]), the JVM's locale, a file dialog to pick a video in the photo library's folder, and the stand-ins for
 * the permission's settings page, the share sheet, the browser, the other app, the store and the QR scanner.
 */
class DesktopPlatform(
    container: DesktopContainer,
    /** Asks for a video, starting in the given folder; a file dialog by default. */
    private val chooseVideo: (File) -> File? = ::videoDialog,
) : PlatformUi {
    private val picture = container.session.pictureFlow
    private val skeleton = container.skeleton.poseFlow
    private val requests = DesktopRequests(container.folder)
    private val library = File(container.folder, "photos")

    /** The registered back handlers, the innermost (the latest) last. */
    private val backs = mutableListOf<Back>()

    /**
     * Both fields can change, so a registered handler picks up new arguments without being removed
     * and added again, and keeps its place in backs.
     */
    private class Back(var enabled: Boolean, var onBack: () -> Unit)

    @Composable
    override fun VideoSurface(modifier: Modifier, onRect: (Rect) -> Unit) {
        val image by picture.collectAsState()
        val body by skeleton.collectAsState()
        val palette = LocalStyle.current.palette
        val bitmap = remember(image) { image?.toBitmap() }
        var bounds by remember { mutableStateOf<Rect?>(null) }
        // The effect below reports through the latest onRect without restarting when the caller
        // passes a new lambda.
        val report by rememberUpdatedState(onRect)
        // The picture's rectangle in the root, letterboxing left out; kept while the delayed picture is filling.
        val rect = bounds?.let { b -> bitmap?.let { fit(IntSize(it.width, it.height), b) } }
        // A report goes out only when the rectangle changes. Until both the bounds and a picture
        // exist, rect is null and nothing is reported, so the last rectangle stands.
        LaunchedEffect(rect) { rect?.let(report) }
        // The bounds are kept in root coordinates for the report. Drawing uses the canvas's own
        // coordinates, so the picture is fitted a second time inside.
        Canvas(modifier.onGloballyPositioned { bounds = Rect(it.positionInRoot(), it.size.toSize()) }) {
            val shown = bitmap ?: return@Canvas
            // For example, 1920×1080 in a 1000×1000 canvas scales by 0.5208 to 1000×562.5 and is
            // drawn at top 218.75.
            val at = fit(IntSize(shown.width, shown.height), Rect(0f, 0f, size.width, size.height))
            drawImage(
                shown,
                dstOffset = IntOffset(at.left.toInt(), at.top.toInt()),
                dstSize = IntSize(at.width.toInt(), at.height.toInt()),
                filterQuality = FilterQuality.Low,
            )
            // The live skeleton, while the eye or auto-record asks for it.
            body?.let { drawSkeleton(it.drawing, at, palette) }
        }
    }

    /** The screen of a desktop stays on by itself. */
    @Composable
    override fun KeepScreenOn(active: Boolean) = Unit

    @Composable
    override fun BackHandler(enabled: Boolean, onBack: () -> Unit) {
        // One Back per call site, kept across recompositions.
        val back = remember { Back(enabled, onBack) }
        // The fields are updated only after a composition is applied, so a composition that is
        // discarded leaves the handler as it was.
        SideEffect {
            back.enabled = enabled
            back.onBack = onBack
        }
        // Keyed on an object that never changes, so the handler is added once, when it enters the
        // composition, and removed when it leaves. The list therefore runs in order of entry.
        DisposableEffect(back) {
            backs += back
            onDispose { backs -= back }
        }
    }

    /** Escape goes back: the innermost enabled handler takes it. */
    fun onKeyEvent(event: KeyEvent): Boolean {
        // Key-up and other keys are ignored, so one press of Escape goes back once.
        if (event.type != KeyEventType.KeyDown || event.key != Key.Escape) return false
        // Disabled handlers are skipped. When no handler is enabled, false leaves the key to
        // others.
        val back = backs.lastOrNull { it.enabled } ?: return false
        back.onBack()
        return true
    }

    @Composable
    override fun increasedContrast(): Boolean = false

    override val versionLabel: String = "Version 1.0"

    @Composable
    override fun localesKey(): Any = Locale.getDefault()

    override val openAppSettings: () -> Unit = container.session::askPermissionAgain

    /**
     * The report gets null when the dialog is cancelled.
     */
    override val pickVideo: ((String?) -> Unit) -> Unit = { report -> report(chooseVideo(library)?.path) }

    override val share: (String) -> Unit = requests::share

    override val openLink: (String) -> Unit = requests::openLink

    override val openEvviRel: () -> Unit = requests::openEvviRel

    override val rateApp: () -> Unit = requests::rateApp

    override val codeScanner: CodeScanner = ImageFileScanner()
}

/** The picture as a bitmap, its pixels copied at once: pixel by pixel, a 1080p frame took longer than a frame lasts. */
private fun BufferedImage.toBitmap(): ImageBitmap {
    // Drawing into a premultiplied ARGB int image converts any source type to one known pixel
    // layout.
    val argb = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE)
    argb.createGraphics().apply { drawImage(this@toBitmap, 0, 0, null) }.dispose()
    val pixels = (argb.raster.dataBuffer as DataBufferInt).data
    // Little-endian ints 0xAARRGGBB become the bytes B, G, R, A, which is the order BGRA_8888
    // expects.
    val bytes = ByteBuffer.allocate(pixels.size * 4).order(ByteOrder.LITTLE_ENDIAN).apply { asIntBuffer().put(pixels) }.array()
    // Rows are packed with 4 bytes per pixel, so the row stride is width × 4.
    return Image.makeRaster(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.PREMUL), bytes, width * 4).toComposeImageBitmap()
}

/** A picture of [picture] size fitted whole into [bounds], centred. */
private fun fit(picture: IntSize, bounds: Rect): Rect {
    // The smaller of the two ratios makes the whole picture fit. For example, 1280×720 in 640×640
    // gives a scale of 0.5: 640×360, with 140 above and below.
    val scale = min(bounds.width / picture.width, bounds.height / picture.height)
    val size = Size(picture.width * scale, picture.height * scale)
    return Rect(bounds.center.x - size.width / 2, bounds.center.y - size.height / 2, bounds.center.x + size.width / 2, bounds.center.y + size.height / 2)
}

/** A file dialog in [folder]: a video is a folder of frames, so any file in it names it. */
private fun videoDialog(folder: File): File? {
    // The folder is created first so the dialog opens in it.
    folder.mkdirs()
    val dialog = FileDialog(null as Frame?, "Pick a video: any file in its folder", FileDialog.LOAD)
    dialog.directory = folder.path
    dialog.isVisible = true
    // A cancelled dialog gives no files, so the result is null.
    return dialog.files.firstOrNull()
}
