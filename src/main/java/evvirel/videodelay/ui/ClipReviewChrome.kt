/*
 * Draws the controls over a clip under review. At the top are close and delete buttons, an
 * optional origin pill and three overlay toggles. A weighted spacer pushes a dock to the bottom
 * with the consent card, the analysis and speed chips, the timeline and a transport row. It keeps
 * no state of its own. Toggles and confirmation requests only change MutableStates owned by the
 * caller. Actions go out through close, save, onSpeed, the player and the platform share. extended
 * caps the dock's width, makes the timeline taller and lifts the dock by the space measured under
 * the video rect.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.ui.localization.Localizer
import kotlin.uuid.Uuid

// Review chrome shown over the clip: top actions with the origin pill, the overlay tiles,
// then the dock with the timeline and the transport / save row.
@Composable
internal fun AnimatedVisibilityScope.ClipReviewChrome(
    extended: Boolean,
    rect: Rect?,
    subject: ReviewSubject,
    container: AppContainerApi,
    strings: Localizer,
    style: Style,
    isSaving: Boolean,
    isSaved: Boolean,
    session: CaptureFacade,
    asksToDiscard: MutableState<Boolean>,
    asksToDelete: MutableState<Boolean>,
    showsGrid: MutableState<Boolean>,
    showsGuides: MutableState<Boolean>,
    showsSkeleton: MutableState<Boolean>,
    selectedGuide: MutableState<Uuid?>,
    box: Size,
    dock: Float,
    review: ClipReview,
    showsSpeed: MutableState<Boolean>,
    player: ClipPlayerHandle,
    isFromPhotos: Boolean,
    platform: PlatformUi,
    info: State<ClipInfo?>,
    failure: State<String?>,
    isPlaying: State<Boolean>,
    rate: MutableDoubleState,
    hasGuides: State<Boolean>,
    asksToBurn: MutableState<Boolean>,
    close: () -> Unit,
    save: (Boolean) -> Unit,
    onSpeed: () -> Unit,
) {
    // Safe-drawing insets are applied first, so the margins are added inside the area clear of
    // system bars and cutouts.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 18.dp, vertical = REVIEW_CHROME_MARGIN),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Passing !isSaving disables close while a save is running, and the delete
                    // button below is disabled the same way.
                    RoundButton(
                        AppIcons.close,
                        strings.get("REVIEW.close"),
                        style.palette.onGlass.compose(),
                        !isSaving,
                    ) {
                        // An unsaved clip asks before being discarded.
                        if (subject.source == ReviewSource.unsaved && !isSaved) {
                            // This only raises asksToDiscard and leaves the choice to whatever
                            // observes it. Once isSaved is true, or for any other source, the same
                            // button closes at once.
                            asksToDiscard.value = true
                        } else {
                            close()
                        }
                    }
                    // Delete is offered only when the source carries a takeID.
                    if (subject.source.takeID != null) {
                        RoundButton(
                            AppIcons.delete,
                            strings.get("GALLERY.delete"),
                            style.palette.record.compose(),
                            !isSaving,
                        ) {
                            asksToDelete.value = true
                        }
                    }
                }
                // origin returns null when there is nothing to show, and then no pill is added.
                ReviewRules.origin(subject, container, strings)?.let { OriginPill(it) }
            }
            Spacer(Modifier.width(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                ControlTile(strings.get("ACTION.grid"), AppIcons.grid, showsGrid.value, style) {
                    showsGrid.value = !showsGrid.value
                }
                ControlTile(strings.get("ACTION.lines"), AppIcons.lines, showsGuides.value, style) {
                    showsGuides.value = !showsGuides.value
                    // Hiding the guides also clears selectedGuide, so no guide stays selected
                    // while it is invisible.
                    if (!showsGuides.value) {
                        selectedGuide.value = null
                    }
                }
                ControlTile(strings.get("ACTION.skeleton"), AppIcons.skeleton, showsSkeleton.value, style) {
                    showsSkeleton.value = !showsSkeleton.value
                }
            }
        }

        // The weighted spacer takes all free height, pinning the dock to the bottom of the chrome.
        Spacer(Modifier.weight(1f))

        // In the extended layout the dock sits above the space left under the video rect.
        val below = if (extended && rect != null) {
            // box and rect are in pixels and are converted to dp through the current density. For
            // example, box height 800, rect bottom 600 and dock 120 leave 80px, which is 40dp at
            // density 2. If the rect reaches below that point, the result is clamped to 0.
            with(LocalDensity.current) { (box.height - rect.bottom - dock).coerceAtLeast(0f).toDp() }
        } else {
            0.dp
        }
        // widthIn comes before fillMaxWidth, so in extended mode the dock fills the width only up
        // to DOCK_MAX_WIDTH and is then centered.
        Column(
            modifier = Modifier
                .then(if (extended) Modifier.widthIn(max = ReviewRules.DOCK_MAX_WIDTH) else Modifier)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(bottom = below),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            ModelConsentCard(container.contribution)
            // The analysis note and the arrow speed chip appear only when marksMoments is true.
            // The chip only sets showsSpeed.
            if (container.marksMoments) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AnalysisNote(review)
                    ArrowSpeedChip(review) { showsSpeed.value = true }
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .controlGlass(style, RoundedCornerShape(26.dp))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                ClipTimeline(
                    player,
                    review,
                    Modifier
                        .fillMaxWidth()
                        .height(if (extended) ReviewRules.EXTENDED_TIMELINE_HEIGHT else 56.dp),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The transport and speed controls are enabled only once clip info has loaded
                    // and no failure is recorded.
                    val ready = info.value != null && failure.value == null
                    // The player steps by -1 or 1; play/pause toggles through a single call.
                    TransportButton(AppIcons.stepBack, 19, ready) { player.step(-1) }
                    TransportButton(
                        if (isPlaying.value) AppIcons.pause else AppIcons.play,
                        25,
                        ready,
                    ) { player.playPause() }
                    TransportButton(AppIcons.stepForward, 19, ready) { player.step(1) }
                    Spacer(Modifier.width(10.dp))
                    SpeedButton(rate.doubleValue, ready) { onSpeed() }
                    // The weighted spacer with a 10dp minimum pushes the save and share buttons to
                    // the trailing edge.
                    Spacer(Modifier.widthIn(min = 10.dp).weight(1f))
                    // The burn flag is true when the review has layers to burn or guides exist.
                    // SaveButton receives two actions, a plain save(false) and raising asksToBurn,
                    // and SaveButton itself decides which one runs.
                    SaveButton(
                        isSaving,
                        isSaved,
                        isFromPhotos,
                        review.hasLayersToBurn || hasGuides.value,
                        { save(false) },
                        { asksToBurn.value = true },
                    )
                    // Share appears only when the platform provides it, and it stays enabled
                    // regardless of ready.
                    platform.share?.let { share ->
                        TransportButton(AppIcons.share, 19, true, strings.get("REVIEW.share")) {
                            share(subject.url)
                        }
                    }
                }
            }
        }
    }
}
