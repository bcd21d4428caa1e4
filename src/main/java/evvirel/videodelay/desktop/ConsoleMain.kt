package evvirel.videodelay.desktop

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import evvirel.videodelay.ui.console.ConsoleWindow

/** Starts the console: one window showing the video wall of this machine's cameras and the devices that join. */
fun main() {
    // Made here so that closing the window can close it: the console is withdrawn and every link
    // ends as lost before exit.
    val link = consoleLink()
    val container = DesktopConsoleContainer(linkedConsole(link))
    application {
        Window(
            onCloseRequest = {
                link.close()
                exitApplication()
            },
            state = rememberWindowState(size = DpSize(1280.dp, 800.dp)),
            title = "Video delay console",
        ) {
            ConsoleWindow(container)
        }
    }
}
