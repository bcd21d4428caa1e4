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
import evvirel.videodelay.ui.localization.localStrings

private val REVIEW_CHROME_MARGIN = 12.dp

/**
 * Review screen for a recorded clip: playback with guide, grid and skeleton overlays, plus the
 * discard, burn-in, arrow speed and delete dialogs.
 */
@Composable
fun ClipReviewScreen(container: AppContainerApi, subject: ReviewSubject) {
    val session = container.session
    val review = container.review
    val strings = localStrings.current
    val style = localStyle.current
    val platform = localPlatform.current

    val state by session.stateFlow.collectAsState()
    val reviewing = state.recording as? RecordingState.reviewing
    val reviewState = reviewing?.review ?: ReviewState.idle
    // When the session is not reviewing, the state falls back to idle. Both flags are then false,
    // and back asks to discard.
    val isSaving = reviewState == ReviewState.saving
    val isSaved = reviewState == ReviewState.saved

    // A new player is made only when the clip URL changes. The DisposableEffect below releases the
    // old one when it is replaced or the screen leaves.
    val player = remember(subject.url) { container.clips.player(subject.url) }
    DisposableEffect(player) { onDispose { player.release() } }
    val info by player.info.collectAsState()
    val failure by player.failure.collectAsState()
    val isPlaying by player.isPlaying.collectAsState()
    val hasGuides by review.hasGuidesFlow.collectAsState()

    var showChrome by remember { mutableStateOf(true) }
    // The grid, guide and skeleton toggles reset when the subject changes, starting from the
    // review's current values.
    var grid by remember(subject) { mutableStateOf(review.drawnGrid.isOn) }
    var guidesVisible by remember(subject) { mutableStateOf(review.hasGuides) }
    var skeletonVisible by remember(subject) { mutableStateOf(true) }
    var selectedGuide by remember { mutableStateOf<GuideLine?>(null) }
    // Playback starts at quarter speed.
    var rate by remember { mutableDoubleStateOf(0.25) }

    var discardPending by remember { mutableStateOf(false) }
    var burnPending by remember { mutableStateOf(false) }
    var deletePending by remember { mutableStateOf(false) }
    var speedSheetShown by remember { mutableStateOf(false) }

    // Once the player reports the clip's size, adopt its aspect and reapply the playback rate.
    LaunchedEffect(info) {
        val i = info ?: return@LaunchedEffect
        // A zero height is skipped, so there is no division by zero. For example, 1920×1080 gives
        // an aspect of about 1.778.
        if (i.displayHeight > 0) review.setAspect(FrameAspect(i.displayWidth.toDouble() / i.displayHeight))
        // The rate is pushed again every time info changes, so each new player starts at the
        // chosen rate.
        player.setRate(rate)
    }

    // From Photos if the subject says so, or if its kept take's origin is Photos.
    val fromPhotos = subject.source.isFromPhotos() ||
        subject.source.takeID?.let { container.gallery.take(it)?.origin?.isPhotos } == true

    // Platform back: unsaved work asks before it is dropped.
    val requestExit = remember(isSaved, isSaving, subject, session) { {
        // The remember keys include isSaving and isSaved, so these branches see current values.
        when {
            // Back does nothing while a save is running.
            isSaving -> Unit
            isSaved -> close(session)
            else -> {
                // The guide selection is cleared before the discard dialog opens.
                selectedGuide = null
                discardPending = true
            }
        }
    } }
    // The handler is always enabled, so back never reaches the platform default here.
    platform.BackHandler(enabled = true, onBack = requestExit)

    BoxWithConstraints(Modifier.fillMaxSize().background(style.palette.canvas.compose())) {
        ReviewVideo(
            player = player,
            info = info,
            aspect = review.aspect,
            modifier = Modifier.fillMaxSize(),
            trailingRotation = review.trailing.quarterTurns,
        ) { videoFrame ->
            if (guidesVisible) {
                GuideLayer(
                    lines = review.drawnGuides,
                    grid = if (grid) review.drawnGrid else null,
                    selectedId = selectedGuide?.id,
                    onSelect = { id ->
                        review.selection = ReviewSelectionId.Guide(id)
                    },
                    onMove = { id, x, y ->
                        review.moveGuide(id, x, y)
                        markReviewStateChanged()
                    },
                    onDelete = { id ->
                        review.removeGuide(id)
                        markReviewStateChanged()
                    },
                )
            }
            if (skeletonVisible) {
                // The skeleton is sized to the drawn video frame. When it is null, nothing is
                // drawn.
                val skeleton = skeletonOverlay(videoFrame.width, videoFrame.height)
                if (skeleton != null) SkeletonCanvas(skeleton, strings, Modifier.fillMaxSize())
            }
        }
    }

    if (discardPending) {
        Confirm(
            strings.get("REVIEW.discardTitle"), strings.get("REVIEW.discardMessage"), strings.get("REVIEW.discardConfirm"),
            isDestructive = true,
            onConfirm = { discardPending = false
                close(session) },
            onDismiss = { discardPending = false },
        )
    }
    if (burnPending) {
        Confirm(
            strings.get("REVIEW.burnLayers"), strings.get("REVIEW.burnLayersCost"), strings.get("REVIEW.download"),
            isDestructive = false,
            onConfirm = { burnPending = false; save(review, session, true) },
            onDismiss = { burnPending = false },
        )
    }
    // The conditions notice shows only while no arrow speed is set and it has not been seen.
    if (speedSheetShown) {
        val settings = container.settings
        ArrowSpeedSheet(
            profile = settings.settings.arrowSpeed,
            preview = review::preview,
            onChange = { profile -> settings.update { copy(arrowSpeed = profile) }; review.setArrowSpeed(profile) },
            onClose = { speedSheetShown = false },
            showsConditions = settings.settings.arrowSpeed == null && !settings.hasSeenSpeedConditions,
            onSawConditions = settings::sawSpeedConditions,
        )
    }
    // The take ID is read from the session when the user confirms, not when the screen was
    // composed. With no ID, nothing is trashed, but the screen still closes.
    if (deletePending) {
        Confirm(
            strings.get("GALLERY.deleteTitle"), strings.get("GALLERY.deleteMessage"), strings.get("GALLERY.delete"),
            isDestructive = true,
            onConfirm = {
                deletePending = false
                (session.stateFlow.value.recording as? RecordingState.reviewing)?.takeID?.let { session.gallery.trash(it) }
                close(session)
            },
            onDismiss = { deletePending = false },
        )
    }
}
