/*
 * Stateless helpers that cut typed text down to at most four ASCII digits, choose which discovered
 * console to connect to, and map each device kind to an icon.
 */
package evvirel.videodelay.ui

import androidx.compose.ui.graphics.vector.ImageVector

import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.DiscoveredConsole

import kotlin.uuid.Uuid

object ConnectRules {
  /**
   * For example "12a3-456" becomes "1234", since non-digits are removed before the first four
   * digits are kept.
   */
  fun digits(typed: String): String = typed.filter { it in '0'..'9' }.take(4)

  fun target(consoles: List<DiscoveredConsole>, selected: Uuid?): DiscoveredConsole? {
    if (selected != null) {
      // A selected ID missing from the list gives null and does not fall back to the automatic
      // pick.
      return consoles.firstOrNull { it.deviceID == selected }
    }
    // Without a selection, only a single joinable console is picked automatically.
    return consoles.filter { !it.isFull }.singleOrNull()
  }

  fun icon(kind: DeviceKind): ImageVector =
    when (kind) {
      DeviceKind.mac -> AppIcons.mac
      DeviceKind.ipad -> AppIcons.Ipad
      DeviceKind.windows -> AppIcons.Windows
      DeviceKind.android -> AppIcons.android
      DeviceKind.other -> AppIcons.Display
      DeviceKind.camera -> AppIcons.webcam
      DeviceKind.iphone -> AppIcons.iphone
    }
}
