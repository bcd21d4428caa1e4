/*
 * Lays out the top-left controls: an optional rating button and a format pill that fades in and
 * out, arranged in a column or a row depending on the caller's `stacked` flag. formatPillChoice
 * applies a chosen quality to either the record setting or the capture setting, then calls reveal.
 * firstThatFitsMeasure is a subcompose measuring helper that composes a wide variant first and
 * composes a narrow one only when the wide one does not fit.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.VideoQuality

@Composable
private fun topLeftControlsItems(
    showRating: (() -> Unit)?,
    container: AppContainerApi,
    state: SessionState,
    hasPill: Boolean,
    reveal: () -> Unit,
) {
    if (showRating != null) {
        // The rating nudge is only tappable while no recording is running or finishing.
        RateAppButton(
            container.usage,
            RootScreenRules.acceptsTaps(state.recording),
            showRating,
        )
    }
    // The pill fades over 280 ms whenever hasPill changes, in both directions.
    AnimatedVisibility(
        visible = hasPill,
        enter = fadeIn(tween(280)),
        exit = fadeOut(tween(280)),
    ) {
        // Keyed by activity so the pill is recreated when the activity changes.
        key(state.activity) {
            FormatPill(container, state, reveal)
        }
    }
}

@Composable
internal fun AnimatedVisibilityScope.topLeftControlsContent(
    stacked: Boolean,
    showRating: (() -> Unit)?,
    container: AppContainerApi,
    state: SessionState,
    hasPill: Boolean,
    reveal: () -> Unit,
) {
    // The items are wrapped once as a composable lambda, so the same content goes into either the
    // column or the row.
    val items = @Composable { topLeftControlsItems(showRating, container, state, hasPill, reveal) }
    // A vertical column when `stacked`, an inline row otherwise.
    if (stacked) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) { items() }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) { items() }
    }
}

internal fun formatPillChoice(
    isTake: Boolean,
    session: CaptureFacade,
    reveal: () -> Unit,
    chosen: VideoQuality,
) {
    // isTake decides which setting a choice changes: true writes the record quality and false the
    // capture quality. Only one of the two settings changes per call, and reveal runs afterwards
    // in both cases.
    if (isTake) session.setRecordQuality(chosen) else session.setQuality(chosen)
    reveal()
}

// Uses the wide variant when the summed intrinsic widths of its children fit, otherwise the narrow one.
internal fun SubcomposeMeasureScope.firstThatFitsMeasure(
    wide: @Composable () -> Unit,
    narrow: @Composable () -> Unit,
    constraints: Constraints,
): MeasureResult {
    val wideMeasurables = subcompose("wide", wide)
    // The intrinsic widths are measured at the available height. Example: children 120 and 90 wide
    // with a maxWidth of 200 sum to 210, which does not fit, so the narrow slot is composed. The
    // narrow slot is composed only on that path.
    val wideWidth = wideMeasurables.sumOf { it.maxIntrinsicWidth(constraints.maxHeight) }
    val fits = wideWidth <= constraints.maxWidth
    val chosen = if (fits) wideMeasurables else subcompose("narrow", narrow)
    // Children are measured with minHeight dropped to 0, so each one keeps its natural height. All
    // are placed at the origin, and the layout takes the largest child width and height, or 0 by 0
    // when there are no children.
    val placeables = chosen.map { it.measure(constraints.copy(minHeight = 0)) }
    val w = placeables.maxOfOrNull { it.width } ?: 0
    val h = placeables.maxOfOrNull { it.height } ?: 0
    return layout(w, h) { placeables.forEach { it.place(0, 0) } }
}
