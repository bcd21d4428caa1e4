// Stand-in for the system's camera permission prompt: no system asks for the camera here. A small Swing dialog asks
// to allow or deny the camera; without a display the camera is allowed.
package evvirel.videodelay.stubs

import evvirel.videodelay.application.PermissionPrompt
import java.awt.GraphicsEnvironment
import javax.swing.JOptionPane
import javax.swing.SwingUtilities

class PermissionDialog : PermissionPrompt {
    override fun ask(onAnswer: (allowed: Boolean) -> Unit) {
        if (GraphicsEnvironment.isHeadless()) return onAnswer(true)
        SwingUtilities.invokeLater {
            val choice = JOptionPane.showOptionDialog(
                null, "This app would like to use the camera.", "Camera",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, arrayOf("Allow", "Don't Allow"), "Allow",
            )
            onAnswer(choice == 0)
        }
    }
}
