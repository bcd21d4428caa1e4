/*
 * Shows one recorded clip for review. It reads the session's recording state to tell whether the
 * take is saving or saved, opens a player for the subject's URL and releases it on dispose, and
 * holds the overlay toggles, playback rate and dialog flags as remembered state. ClipReviewContent
 * receives these holders and sets the dialog flags, and the discard, burn, arrow speed and delete
 * dialogs drawn after it are shown while their flag is true. Platform back goes through
 * onBackPressed, which uses the same save flags and the discard flag.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import evvirel.videodelay.domain.FrameAspect
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.ReviewState
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.ui.localization.LocalStrings
import kotlin.uuid.Uuid

internal val REVIEW_CHROME_MARGIN = 12.dp

/**
 * Review screen for a recorded clip: playback with guide, grid and skeleton overlays, plus the
 * discard, burn-in, arrow speed and delete dialogs.
 */
@Composable
fun ClipReviewScreen(container: AppContainerApi, subject: ReviewSubject) {
    val session = container.session
    val review = container.review
    val strings = LocalStrings.current
    val style = LocalStyle.current
    val platform = LocalPlatform.current

    val state by session.stateFlow.collectAsState()
    // The safe cast yields null for any other recording state, so reviewing is null outside
    // review.
    val reviewing = state.recording as? RecordingState.reviewing
    val reviewState = reviewing?.review ?: ReviewState.idle
    // When the session is not reviewing, the state falls back to idle. Both flags are then false,
    // and back asks to discard an unsaved take.
    val isSaving = reviewState == ReviewState.saving
    val isSaved = reviewState == ReviewState.saved

    // Keyed on the URL: a new URL builds a new player, and the DisposableEffect keyed on that
    // player then releases the old one.
    val player = remember(subject.url) { container.clips.player(subject.url) }
    // Releases the player when the effect leaves the composition.
    DisposableEffect(player) { onDispose { player.release() } }
    val info = player.info.collectAsState()
    val failure = player.failure.collectAsState()
    val isPlaying = player.isPlaying.collectAsState()
    val hasGuides = review.hasGuidesFlow.collectAsState()

    val showsChrome = remember { mutableStateOf(true) }
    // These toggles are keyed on the subject, so a new subject resets them to the review's current
    // grid and guide settings. The unkeyed states below keep their values across subjects.
    val showsGrid = remember(subject) { mutableStateOf(review.drawnGrid.isOn) }
    val showsGuides = remember(subject) { mutableStateOf(review.hasGuides) }
    val showsSkeleton = remember(subject) { mutableStateOf(true) }
    val selectedGuide = remember { mutableStateOf<Uuid?>(null) }
    // Starting playback rate, applied to the player each time its info changes.
    val rate = remember { mutableDoubleStateOf(0.25) }

    val asksToDiscard = remember { mutableStateOf(false) }
    val asksToBurn = remember { mutableStateOf(false) }
    val asksToDelete = remember { mutableStateOf(false) }
    val showsSpeed = remember { mutableStateOf(false) }

    // Once the player reports the clip's size, adopt its aspect and reapply the playback rate.
    LaunchedEffect(info.value) {
        // Nothing runs until the player has reported its info.
        val i = info.value ?: return@LaunchedEffect
        // The height check avoids dividing by zero; for example, 1080 by 1920 gives an aspect of
        // 0.5625.
        if (i.displayHeight > 0) review.setAspect(FrameAspect(i.displayWidth.toDouble() / i.displayHeight))
        player.setRate(rate.doubleValue)
    }

    // From Photos if the subject says so, or if its kept take's origin is Photos.
    val fromPhotos = subject.source.isFromPhotos() ||
        subject.source.takeID?.let { container.gallery.take(it)?.origin?.isPhotos } == true

    // Platform back: unsaved work asks before it is dropped.
    val requestExit = remember(isSaved, isSaving, subject, session) { {
        onBackPressed(isSaving, subject, isSaved, showsGuides, selectedGuide, asksToDiscard, session)
    } }
    platform.BackHandler(enabled = true, onBack = requestExit)

    BoxWithConstraints(Modifier.fillMaxSize().background(style.palette.canvas.compose())) {
        ClipReviewContent(
            review, player, style, info, showsChrome, showsGrid, showsGuides, showsSkeleton, selectedGuide,
            failure, strings, subject, container, isSaving, isSaved, session, asksToDiscard, asksToDelete,
            showsSpeed, fromPhotos, platform, isPlaying, rate, hasGuides, asksToBurn,
        )
    }

    if (asksToDiscard.value) {
        Confirm(
            strings.get("REVIEW.discardTitle"), strings.get("REVIEW.discardMessage"), strings.get("REVIEW.discardConfirm"),
            destructive = true,
            onConfirm = { asksToDiscard.value = false
                close(session) },
            onDismiss = { asksToDiscard.value = false },
        )
    }
    if (asksToBurn.value) {
        Confirm(
            strings.get("REVIEW.burnLayers"), strings.get("REVIEW.burnLayersCost"), strings.get("REVIEW.download"),
            destructive = false,
            onConfirm = { asksToBurn.value = false; save(review, session, true) },
            onDismiss = { asksToBurn.value = false },
        )
    }
    if (showsSpeed.value) {
        val settings = container.settings
        ArrowSpeedSheet(
            initial = settings.settings.arrowSpeed,
            measure = review::preview,
            onSave = { applyArrowSpeed(settings, review, it) },
            onDismiss = { showsSpeed.value = false },
            showsConditionsFirst = settings.settings.arrowSpeed == null && !settings.hasSeenSpeedConditions,
            onConditionsSeen = settings::sawSpeedConditions,
        )
    }
    if (asksToDelete.value) {
        Confirm(
            strings.get("GALLERY.deleteTitle"), strings.get("GALLERY.deleteMessage"), strings.get("GALLERY.delete"),
            destructive = true,
            onConfirm = { deleteReviewedClip(session, asksToDelete) },
            onDismiss = { asksToDelete.value = false },
        )
    }
}
