/*
 * When its Compose effect is disposed, tells the console facade it has disappeared.
 */
package evvirel.videodelay.ui.console

import androidx.compose.runtime.DisposableEffectResult

import evvirel.videodelay.application.ConsoleFacade

class ConsoleDisposer(private val console: ConsoleFacade) : DisposableEffectResult {
  override fun dispose() {
    console.disappeared()
  }
}
