/*
 * Turns an emplacement's link state into the sidebar's localized status text and its indicator
 * colour, choosing by link variant in exhaustive when expressions. A live link with a positive
 * rate appends its throughput, divided by 1000 with integer truncation, so 1999 b/s reads "1
 * kb/s".
 */
package evvirel.videodelay.ui.console

import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.RGBA
import evvirel.videodelay.ui.localization.Localizer

/** Human-readable row statuses and colours for the device sidebar. */
object DeviceSidebarRules {

  /** Status string for an emplacement row. */
  fun linkState(emplacement: Emplacement, strings: Localizer): String =
    when (emplacement.link) {
      EmplacementLink.empty -> strings.get("CONSOLE.emptySlot")
      is EmplacementLink.handshaking -> strings.get("CONSOLE.linkHandshaking")
      is EmplacementLink.live ->
        if (emplacement.health.bitsPerSecond > 0) {
          "${strings.get("CONSOLE.linkLive")} \u00b7 ${emplacement.health.bitsPerSecond / 1000} kb/s"
        } else {
          strings.get("CONSOLE.linkLive")
        }
      is EmplacementLink.silent -> strings.get("CONSOLE.linkSilent")
      is EmplacementLink.lost -> strings.get("CONSOLE.linkLost")
    }

  /**
   * Colour depends only on the link variant, so a live link carrying no data still gets the
   * success colour.
   */
  fun colour(link: EmplacementLink, palette: Palette): RGBA = when (link) {
    is EmplacementLink.live -> palette.success
    is EmplacementLink.handshaking -> palette.accent
    is EmplacementLink.silent -> palette.warning
    is EmplacementLink.lost -> palette.onGlassSecondary
    EmplacementLink.empty -> palette.hairline
  }
}
