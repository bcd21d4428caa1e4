// Stand-in for the share sheet, the browser, the maker's other app and the app store: none is at hand here. Each
// request is appended, with its time, to `requests.log` in the data folder and told in a small dialog; a shared link is
// also copied to the clipboard. The store answers with the app's page as a store would, and nothing is bought or
// unlocked through it.
package evvirel.videodelay.stubs

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.time.Instant
import javax.swing.JOptionPane
import javax.swing.SwingUtilities

class DesktopRequests(dataFolder: File) {
    private val log = File(dataFolder, "requests.log")

    fun share(link: String) {
        if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(link), null)
        tell("Share", "Copied to the clipboard: $link")
    }

    fun openLink(url: String) = tell("Browser", "No browser here. The page: $url")

    fun openEvviRel() = tell("EvviRel", "EvviRel is not installed here. Its store page would open.")

    fun rateApp() = tell("App Store", "Video delay: the app's page in the store. Ratings and reviews are written there.")

    private fun tell(to: String, what: String) {
        log.parentFile.mkdirs()
        log.appendText("${Instant.now()} $to: $what\n")
        if (!GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater { JOptionPane.showMessageDialog(null, what, to, JOptionPane.INFORMATION_MESSAGE) }
        }
    }
}
