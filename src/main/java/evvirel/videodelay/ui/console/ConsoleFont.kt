package evvirel.videodelay.ui.console

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import evvirel.videodelay.ui.systemStyle

/**
 * The console's type scale. Monospaced numerals (`fontFeatureSettings = tnum`) come via the
 * `tabular()` extension; the leading pins each point size to its own line box.
 */
@Suppress("MagicNumber")
object ConsoleFont {

  // Declared first: every style below reads it while the object initialises.
  private val UNTRIMMED = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None)

  /**
   * Each style pairs a point size with a fixed line height a few sp larger, e.g. 15sp text in a
   * 20sp box; the untrimmed centred leading keeps the box full height on first and last lines.
   */
  val title3 = mac(FontWeight.Normal, 15.sp, 20.sp)
  val title3Medium = mac(FontWeight.Medium, 15.sp, 20.sp)
  val callout = mac(FontWeight.Normal, 12.sp, 15.sp)
  val calloutMedium = mac(FontWeight.Medium, 12.sp, 15.sp)
  val body = mac(FontWeight.Normal, 13.sp, 16.sp)
  val bodyMedium = mac(FontWeight.Medium, 13.sp, 16.sp)
  val caption = mac(FontWeight.Normal, 10.sp, 13.sp)
  val captionSemibold = mac(FontWeight.SemiBold, 10.sp, 13.sp)

  /**
   * Section headers sit between caption and callout at 11sp in a 14sp line.
   */
  val sectionHeader = mac(FontWeight.SemiBold, 11.sp, 14.sp)

  /**
   * Public so callers can build an off-scale style that still gets the same untrimmed, centred
   * leading.
   */
  fun mac(weight: FontWeight, size: TextUnit, line: TextUnit): TextStyle =
    systemStyle(weight, size).copy(lineHeight = line, lineHeightStyle = UNTRIMMED)

  /** Tabular lining figures so digits hold a fixed advance. */
  fun TextStyle.tabular(): TextStyle = copy(fontFeatureSettings = "tnum")

}
