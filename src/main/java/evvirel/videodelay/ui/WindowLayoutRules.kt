package evvirel.videodelay.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Layout decisions from the window size. */
object WindowLayoutRules {
    val PANEL_WIDTH: Dp = 560.dp
    val WIDE_PANEL_WIDTH: Dp = 860.dp
    val PANEL_MAX_HEIGHT: Dp = 760.dp
    val PANEL_MARGIN: Dp = 24.dp

    /** A window too narrow for the panel shrinks it, leaving PANEL_MARGIN on each side. */
    fun panelWidth(windowWidth: Dp, wide: Boolean = false): Dp {
        val preferred = if (wide) WIDE_PANEL_WIDTH else PANEL_WIDTH
        // Caps the preferred width so PANEL_MARGIN stays free on each side.
        return minOf(preferred, windowWidth - PANEL_MARGIN * 2)
    }

    /** Leaves PANEL_MARGIN above and below. */
    fun panelMaxHeight(windowHeight: Dp): Dp = minOf(PANEL_MAX_HEIGHT, windowHeight - PANEL_MARGIN * 2)

    fun galleryTileMinWidth(layout: WindowLayout): Dp = if (layout.isExtended) 150.dp else 104.dp

    /** Column count of a plain flow (fixed spacing), at least one column. */
    fun columns(width: Dp, minimum: Dp, spacing: Dp): Int {
        // Spacing is added to both sides because n tiles need only n-1 gaps: width 500, minimum
        // 104, spacing 8 gives 508/112 = 4 columns.
        return maxOf(1, ((width + spacing).value / (minimum + spacing).value).toInt())
    }
}
