/*
 * Holds a labelled span between two Ticks values, from and to.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.Ticks

data class TimelineHold(val from: Ticks, val to: Ticks, val label: String)
