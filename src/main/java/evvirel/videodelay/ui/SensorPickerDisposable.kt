/*
 * Closes the sensor's picker when the DisposableEffect that returned it leaves composition or
 * restarts.
 */
package evvirel.videodelay.ui

import androidx.compose.runtime.DisposableEffectResult

import evvirel.videodelay.application.SensorFacade

class SensorPickerDisposable(private val sensor: SensorFacade) : DisposableEffectResult {
  override fun dispose() {
    sensor.closePicker()
  }
}
