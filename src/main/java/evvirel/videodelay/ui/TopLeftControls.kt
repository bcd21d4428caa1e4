package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.ui.localization.LocalStrings

/** Round glass button that opens the in-app gallery. Dimmed and inert
 *  while a recording is running or finishing. */
@Composable
internal fun GalleryButton(state: SessionState, reveal: () -> Unit, showGallery: () -> Unit) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    // The button stays visible but rejects taps through `enabled` while a take is running or
    // finishing. The alpha only signals this state.
    val enabled = RootScreenRules.acceptsTaps(state.recording)
    // 0.35 only dims the button. Refusing taps is handled by enabled alone.
    val alpha = if (enabled) 1f else 0.35f
    // Here showGallery runs before reveal, the reverse of the order in GalleryIconButton. The
    // alpha is applied first, so it dims the glass and the icon together.
    Box(
        modifier =
            Modifier.alpha(alpha)
                .glassPress(onClick = {
                    showGallery()
                    reveal()
                }, enabled = enabled)
                .semantics { contentDescription = strings["ACTION.gallery"] }
                .size(44.dp)
                .circleGlass(style),
        contentAlignment = Alignment.Center,
    ) {
        // The label comes from the button's semantics, as with the stats icon.
        Icon(
            AppIcons.gallery,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = style.palette.onGlass.compose()
        )
    }
}

/** Top-left controls: the rating nudge and the format pill.
 *
 *  They fade in only when there is at least one of them to show (a format
 *  pill for any activity other than framing, or a rating nudge), so the
 *  screen never wears an empty corner. Hidden for sensors. */
@Composable
internal fun TopLeftControls(
    container: AppContainerApi,
    state: SessionState,
    controlsVisible: Boolean,
    isSensor: Boolean,
    reveal: () -> Unit,
    showRating: (() -> Unit)?,
    stacksPill: Boolean,
) {
    // Framing has no format pill. If there is also no rating nudge, the whole block stays
    // hidden.
    val hasPill = state.activity != Activity.framing
    // Sensors never show this block. Otherwise it shows only while the controls are visible and
    // there is a pill or a rating nudge to show.
    AnimatedVisibility(
        visible = !isSensor && controlsVisible && (hasPill || showRating != null),
        enter = fadeIn(tween(280)),
        exit = fadeOut(tween(280)),
    ) {
        // stacksPill decides between a column and a row; what goes inside is the same either way.
        topLeftControlsContent(stacksPill, showRating, container, state, hasPill, reveal)
    }
}

// — Format pill (the top-left resolution × frame-rate menu) ——————————

/** The quality × frame-rate pill. While recording it edits the take settings
 *  (`state.takeQuality`, `setRecordFrameRate`), otherwise the delayed-view
 *  settings (`state.delayedQuality`, `setFrameRate`).
 *
 *  Picking a quality applies it; tapping the frame rate cycles to the next
 *  available rate. */
@Composable
internal fun FormatPill(
    container: AppContainerApi,
    state: SessionState,
    reveal: () -> Unit,
) {
    // The session is captured for the callbacks, which read its live state when tapped.
    val session = container.session
    // Only the recording activity edits the take settings. Every other activity, including
    // framing, targets the delayed-view setters.
    val isTake = state.activity == Activity.recording

    // Quality follows isTake, but the rate below does not. It always comes from baseProfile.
    val quality =
        if (isTake) {
            state.takeQuality
        } else state.delayedQuality
    // The shown rate always comes from `baseProfile`, whether the pill edits the take or the
    // delayed view.
    val fps = state.baseProfile.framesPerSecond
    val qualityChoices = state.qualityChoices(container.qualities)
    // Cycling needs at least two rates, because a single rate has nothing to cycle to.
    val hasRateChoices = state.rateChoices.size > 1
    // This is the same gate as the gallery button, so format changes are refused while a take is
    // running or finishing.
    val enabled = RootScreenRules.acceptsTaps(state.recording)
    // The rate-cycle callback reads `session.state` at tap time rather than the captured `state`,
    // so it cycles from the current rate. When `nextRate` returns null, no rate is set, but
    // `reveal()` still runs.
    CaptureFormatPill(
        quality = quality,
        framesPerSecond = fps,
        qualities = qualityChoices,
        canChooseRate = hasRateChoices,
        isEnabled = enabled,
        onQuality = { tier -> formatPillChoice(isTake, session, reveal, tier) },
        onToggleRate = {
            val s = session.state
            FormatCycle.nextRate(s.rateChoices, s.baseProfile.framesPerSecond)?.let { next ->
                if (isTake) session.setRecordFrameRate(next) else session.setFrameRate(next)
            }
            reveal()
        },
    )
}
