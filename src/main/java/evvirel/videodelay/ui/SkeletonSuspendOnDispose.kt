package evvirel.videodelay.ui

import androidx.compose.runtime.DisposableEffectResult

/** Suspend the skeleton telemetry, if there is one, once the effect is disposed. */
internal class SkeletonSuspendOnDispose(private val container: AppContainerApi) : DisposableEffectResult {
  override fun dispose() {
    // With no skeleton, disposal does nothing.
    container.skeleton?.suspend()
  }
}
