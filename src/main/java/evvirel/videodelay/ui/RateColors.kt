package evvirel.videodelay.ui

import androidx.compose.ui.graphics.Color

/** The palette the rating star takes. */
// The amber ramp is one gradient, not a set of theme colours, so it keeps
//   literal hexes.
@Suppress("ComposeLiteralColor", "ComposeContentColor", "ComposeUniqueId")
internal object RateColors {
    /**
     * Top and bottom stops of the star's gradient, light to dark.
     */
    val goldTop = Color(0xFFFFE27A)
    val goldBottom = Color(0xFFFF9F0A)

    val gold = Color(0xFFFFC83D)

    // Carried by the star on the amber field.
    val ink = Color(0xFF3A2500)
}
