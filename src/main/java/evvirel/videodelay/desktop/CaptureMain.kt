package evvirel.videodelay.desktop

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import evvirel.videodelay.stubs.pairingLink
import evvirel.videodelay.ui.VideoDelayApp

/** Starts the capture app in a window; a pairing link among [args] opens the sheet that joins a console. */
fun main(args: Array<String>) {
    // The pairing link goes to the container before any window exists, so the first screen already
    // sees it.
    val container = DesktopContainer(pairingLink = pairingLink(args))
    val platform = DesktopPlatform(container)
    // Runs until exitApplication, which closing the window calls.
    application {
        Window(
            onCloseRequest = ::exitApplication,
            state = rememberWindowState(size = DpSize(1100.dp, 700.dp)),
            title = "Video delay",
            onKeyEvent = platform::onKeyEvent,
        ) {
            VideoDelayApp(container, platform)
        }
    }
}
