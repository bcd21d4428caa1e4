// Stand-in for the camera's QR code scanner: no camera looks at the console here. The user picks an image file holding
// the console's pairing QR (a screenshot of the console window will do) in a file dialog, and ZXing decodes it. The
// outcome is reported on the main thread: the code's text, cancelled when no file was picked, unavailable when the
// image holds no readable code or there is no display.
package evvirel.videodelay.stubs

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import evvirel.videodelay.ui.CodeScanner
import evvirel.videodelay.ui.ScanEvent
import java.awt.EventQueue
import java.awt.FileDialog
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.io.File
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class ImageFileScanner : CodeScanner {
    override fun scan(report: (ScanEvent) -> Unit) {
        EventQueue.invokeLater {
            if (GraphicsEnvironment.isHeadless()) return@invokeLater report(ScanEvent.Unavailable)
            val dialog = FileDialog(null as Frame?, "Pick an image of the QR code", FileDialog.LOAD)
            dialog.isVisible = true
            val file = dialog.files.firstOrNull() ?: return@invokeLater report(ScanEvent.Cancelled)
            thread(isDaemon = true) {
                val event = decode(file)?.let { ScanEvent.Scanned(it) } ?: ScanEvent.Unavailable
                EventQueue.invokeLater { report(event) }
            }
        }
    }

    /** The text of the QR code in the image [file], or null. */
    private fun decode(file: File): String? = runCatching {
        val image = ImageIO.read(file)!!
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))
        QRCodeReader().decode(bitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
    }.getOrNull()
}
