/*
 * Holds one timeline marker: an instant, its text label and its drawing style.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.Ticks

data class TimelineMarker(
    val at: Ticks,
    val label: String,
    val style: Style,
) {
    enum class Style { settled, provisional, impact }
}
