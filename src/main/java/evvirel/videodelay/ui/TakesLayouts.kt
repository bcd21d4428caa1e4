package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * The takes buttons of the bottom controls. A null showStats leaves out the stats button.
 */
@Composable
internal fun takesContent(
    state: SessionState,
    portrait: Boolean,
    reveal: () -> Unit,
    showGallery: () -> Unit,
    showStats: (() -> Unit)?,
) {
    // Passing !portrait as stacked means landscape gets a vertical column of takes buttons and
    // portrait gets a horizontal row.
    TakesButtons(state, !portrait, reveal, showGallery, showStats)
}

/**
 * Lays out the takes buttons and the main control row. Portrait stacks them vertically, and
 * landscape puts them side by side in one row. A null showStats leaves out the stats button.
 * This is the landscape form; [framingNarrow] is the portrait one.
 */
@Composable
internal fun framingWide(takes: @Composable () -> Unit, main: @Composable RowScope.() -> Unit) {
    // Unlike the portrait row, this row has no spacedBy, so its children sit directly next to
    // each other.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes come first in the row, so in landscape they sit at the leading edge, ahead of the
        // main controls.
        takes()
        main()
    }
}

@Composable
internal fun framingNarrow(takes: @Composable () -> Unit, main: @Composable RowScope.() -> Unit) {
    // Portrait: the takes buttons sit above the main control row.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The column spaces the takes and the main row by 12 dp. The main row's own children are
        // spaced by 14 dp.
        takes()
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            main()
        }
    }
}

/**
 * The delay is moved first and reveal runs after it, for any delay value.
 */
internal fun dialDelayChanged(container: AppContainerApi, reveal: () -> Unit, delay: TickSpan) {
    container.session.moveDelay(delay)
    // Every delay change also calls reveal, just as the takes buttons call it before their
    // own action.
    reveal()
}

/**
 * Emits the buttons with no container of its own, so the caller's Row or Column sets their
 * direction.
 */
@Composable
internal fun takesButtonsContent(
    stacked: Boolean,
    showStats: (() -> Unit)?,
    state: SessionState,
    reveal: () -> Unit,
    showGallery: () -> Unit,
) {
    // Stacked layouts put the stats button before the gallery button, side-by-side layouts after it.
    if (stacked && showStats != null) {
        StatsButton(state, reveal, showStats)
    }
    GalleryButton(state, reveal, showGallery)
    if (!stacked && showStats != null) {
        StatsButton(state, reveal, showStats)
    }
}

/**
 * Lays out the takes buttons and the main control row. Portrait stacks them vertically, and
 * landscape puts them side by side in one row. A null showStats leaves out the stats button.
 */
@Composable
private fun BottomControlsByOrientation(
    container: AppContainerApi,
    state: SessionState,
    portrait: Boolean,
    recordingStartedAt: Long?,
    reveal: () -> Unit,
    showLater: (String) -> Unit,
    showGallery: () -> Unit,
    showStats: (() -> Unit)?,
) {
    // Passing !portrait as stacked means landscape gets a vertical column of takes buttons and
    // portrait gets a horizontal row.
    val takes: @Composable () -> Unit = {
        TakesButtons(state, !portrait, reveal, showGallery, showStats)
    }
    // main is a RowScope lambda, so it can use row-only modifiers such as weight in either
    // orientation.
    val main: @Composable RowScope.() -> Unit = {
        MainRow(container, state, portrait, recordingStartedAt, reveal, showLater)
    }
    // The portrait branch lays out the same as framingNarrow, and the else branch the same as
    // framingWide. A change to one needs the same change in the other.
    if (portrait) {
        // Portrait: the takes buttons sit above the main control row.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            takes()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                main()
            }
        }
    } else {
        // Unlike the portrait row, this row has no spacedBy, so its children sit directly next to
        // each other.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            takes()
            main()
        }
    }
}

/**
 * Same button order as takesButtonsContent, but this one wraps the buttons in its own Column or
 * Row.
 */
@Composable
private fun TakesButtonsInline(
    state: SessionState,
    stacked: Boolean,
    reveal: () -> Unit,
    showGallery: () -> Unit,
    showStats: (() -> Unit)?,
) {
    // Stacked layouts put the stats button before the gallery button, side-by-side layouts after it.
    val buttons: @Composable () -> Unit = {
        if (stacked && showStats != null) {
            StatsButton(state, reveal, showStats)
        }
        GalleryButton(state, reveal, showGallery)
        if (!stacked && showStats != null) {
            StatsButton(state, reveal, showStats)
        }
    }
    // stacked chooses both the container and, through the checks above, where the stats button
    // goes.
    if (stacked) {
        Column { buttons() }
    } else {
        Row { buttons() }
    }
}

@Composable
private fun StatsIconButton(state: SessionState, reveal: () -> Unit, showStats: () -> Unit) {
    val strings = LocalStrings.current
    // This button has no enabled flag, so it takes taps whatever the recording state. Here reveal
    // runs before showStats.
    IconButton(
        onClick = {
            reveal()
            showStats()
        },
        modifier = Modifier.semantics { contentDescription = strings.get("ACTION.stats") },
    ) {
        // The label lives in the button's semantics, so the icon has no description of its own.
        Icon(Icons.Outlined.BarChart, contentDescription = null)
    }
}

@Composable
private fun GalleryIconButton(state: SessionState, reveal: () -> Unit, showGallery: () -> Unit) {
    val strings = LocalStrings.current
    // As with the stats icon button, reveal runs before the action, and there is no enabled flag.
    IconButton(
        onClick = {
            reveal()
            showGallery()
        },
        modifier = Modifier.semantics { contentDescription = strings.get("ACTION.gallery") },
    ) {
        // The label comes from the button's semantics, as with the stats icon.
        Icon(Icons.Outlined.PhotoLibrary, contentDescription = null)
    }
}

@Composable
private fun TopLeftControlsOverlapping(
    container: AppContainerApi,
    state: SessionState,
    hasPill: Boolean,
    reveal: () -> Unit,
    showRating: (() -> Unit)?,
) {
    // Box children overlap, so the pill is drawn over the rating button where they meet.
    Box {
        // A null showRating leaves out the rating button; the pill can still show on its own.
        if (showRating != null) {
            // The rating nudge is only tappable while no recording is running or finishing.
            RateAppButton(
                container.usage,
                !state.recording.isRunning && !state.recording.isFinishing,
                showRating,
            )
        }
        // Fading in and fading out use the same 280 ms duration.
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
}
