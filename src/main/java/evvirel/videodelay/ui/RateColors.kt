package evvirel.videodelay.ui

import androidx.compose.ui.graphics.Color

/** The palette the rating star takes. */
// The amber ramp is one gradient, not a set of theme colours, so it keeps
//   literal hexes.
@Suppress("ComposeLiteralColor", "ComposeContentColor", "ComposeUniqueId")
internal object RateColors {
    /**
     * Light to dark: the star's tint and the foot of the button's gradient.
     */
    val goldTop = Color(0xFFFFE27A)
    val goldBottom = Color(0xFFFF9F0A)

    val gold = Color(0xFFFFC83D)

    // The label on the gold button.
    val ink = Color(0xFF3A2500)
}
