package evvirel.videodelay.ui

import androidx.compose.runtime.DisposableEffectResult

/** Stop telemetry once the effect is disposed. */
internal class StopTelemetryOnDispose(private val container: AppContainerApi) : DisposableEffectResult {
  /**
   * Telemetry is stopped every time the effect leaves composition.
   */
  override fun dispose() = container.telemetry.stop()
}
