package evvirel.videodelay.desktop

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntSize
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import evvirel.videodelay.application.CameraDevice
import evvirel.videodelay.application.ConsoleSession
import evvirel.videodelay.application.TcpConsoleLink
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.LocalCamera
import evvirel.videodelay.domain.LocalCameraId
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.stubs.FolderDiscovery
import evvirel.videodelay.stubs.SyntheticCamera
import evvirel.videodelay.ui.console.ConsoleContainerApi
import evvirel.videodelay.ui.localization.Languages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.awt.Cursor
import java.awt.image.BufferedImage

/**
 * The console on the desktop: each emplacement's delayed frames drawn aspect-fit, the pairing QR,
 * the languages of the JVM's locale, and this machine's cameras (the synthetic ones here).
 */
class DesktopConsoleContainer(
    override val console: ConsoleSession = linkedConsole(),
) : ConsoleContainerApi {
    override val languages: Languages = Languages(JvmSystemLocales)

    /** No choice of its own: the console speaks the system's language. */
    override val languageChoice: StateFlow<String> = MutableStateFlow("")

    override val reduceMotion: StateFlow<Boolean> = MutableStateFlow(false)

    override val listsLocalCameras: Boolean
        get() = true

    /**
     * One flow per emplacement is made up front, so displaySize and Picture can use getValue for
     * any id without a missing key. Each flow holds IntSize.Zero until a picture arrives.
     */
    private val sizes = EmplacementID.allCases.associateWith { MutableStateFlow(IntSize.Zero) }

    @Composable
    override fun Picture(emplacement: EmplacementID, modifier: Modifier) {
        val image by console.picture(emplacement).collectAsState()
        // Keyed on the frame, so each new image is converted once and not again on every
        // recomposition.
        val bitmap = remember(image) { image?.toComposeImageBitmap() }
        // The size is published after the composition that draws it. Without a picture it falls
        // back to zero, so the size always matches what is on screen.
        SideEffect { sizes.getValue(emplacement).value = bitmap?.let { IntSize(it.width, it.height) } ?: IntSize.Zero }
        if (bitmap != null) Image(bitmap, null, modifier, contentScale = ContentScale.Fit) else Box(modifier)
    }

    /**
     * This is the same flow that Picture writes, so callers see the size of the frame last drawn.
     */
    override fun displaySize(emplacement: EmplacementID): StateFlow<IntSize> = sizes.getValue(emplacement)

    /** One pixel a module and no quiet zone: the panel draws the white margin and scales it unfiltered. */
    override fun qrCode(payload: PairingPayload): ImageBitmap? {
        // A requested size of 0 by 0 leaves the matrix at its own size of one cell per module, and
        // MARGIN 0 drops the quiet zone.
        val matrix = QRCodeWriter().encode(payload.text, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 0))
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // A set cell is a dark module.
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        return image.toComposeImageBitmap()
    }

    override fun resizeIcon(horizontal: Boolean): PointerIcon? =
        PointerIcon(Cursor(if (horizontal) Cursor.E_RESIZE_CURSOR else Cursor.N_RESIZE_CURSOR))
}

/** The console with this machine's cameras, taking devices over [link] and announced through the discovery stand-in. */
fun linkedConsole(link: TcpConsoleLink = consoleLink()): ConsoleSession =
    ConsoleSession(localCameras(), service = "console-${ProcessHandle.current().pid()}", link).also(link::serve)

/** The console's link, under this machine's kind; whoever makes it closes it. */
fun consoleLink(): TcpConsoleLink {
    val os = System.getProperty("os.name").lowercase()
    // Matching is done on the lowercased name. "mac" is tried before "windows", and any other
    // system is reported as other.
    val kind = if ("mac" in os) DeviceKind.mac else if ("windows" in os) DeviceKind.windows else DeviceKind.other
    return TcpConsoleLink(FolderDiscovery(), "Console", kind)
}

/** The cameras of this machine: the synthetic scene's front and back cameras stand in for them. */
fun localCameras(): List<Pair<LocalCamera, CameraDevice>> = listOf(true, false).map { front ->
    val camera = SyntheticCamera(front)
    // The ids are fixed per facing, so the same synthetic camera keeps its id from run to run.
    val local = LocalCamera(LocalCameraId(if (front) "front" else "back"), if (front) "Synthetic camera 1" else "Synthetic camera 2")
    local to object : CameraDevice {
        // The two extra arguments the synthetic camera passes with each frame are dropped, because
        // CameraDevice only takes the image.
        override fun start(width: Int, height: Int, fps: Int, onFrame: (BufferedImage) -> Unit) =
            camera.start(width, height, fps) { image, _, _ -> onFrame(image) }

        override fun stop() = camera.stop()
    }
}
