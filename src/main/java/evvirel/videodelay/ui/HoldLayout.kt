/*
 * Holds tick positions, segment ranges and a placed label as one layout result.
 */
package evvirel.videodelay.ui

data class HoldLayout(
    val ticks: List<Float>,
    val segments: List<Pair<Float, Float>>,
    val label: PlacedLabel,
)
