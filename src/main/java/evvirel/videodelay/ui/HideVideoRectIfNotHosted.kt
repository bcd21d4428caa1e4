package evvirel.videodelay.ui

import androidx.compose.ui.geometry.Rect

/** The preview is not hosted, so the reported video rect is cleared. */
internal fun hideVideoRectIfNotHosted(hostsVideo: Boolean, onVideoRect: (Rect?) -> Unit) {
  // When the preview is hosted the rect is left as reported.
  if (!hostsVideo) onVideoRect(null)
}
