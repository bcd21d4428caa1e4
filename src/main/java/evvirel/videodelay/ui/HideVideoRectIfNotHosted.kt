package evvirel.videodelay.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

/** The preview is not hosted, so the reported video rect is cleared. */
internal fun hideVideoRectIfNotHosted(hostsVideo: Boolean, videoRect: MutableState<Rect?>) {
  // When the preview is hosted the rect is left as reported.
  if (!hostsVideo) videoRect.value = null
}
