package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.CameraPermission
import evvirel.videodelay.domain.ClipOverlays
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.ui.localization.LocalStrings
import kotlinx.coroutines.delay

/**
 * Ten seconds of no reveal before the controls hide.
 */
private const val IDLE_BEFORE_HIDING_MILLIS = 10000L

@Composable
fun RootScreen(container: AppContainerApi) {
    ProvideWindowLayout { RootScreenContent(container) }
}

@Composable
private fun RootScreenContent(container: AppContainerApi) {
    val session = container.session
    val state by session.stateFlow.collectAsState()
    val announcement by session.announcementFlow.collectAsState()
    val grid by container.overlays.gridFlow.collectAsState()
    val style = LocalStyle.current
    val strings = LocalStrings.current
    val platform = LocalPlatform.current

    var showControls by remember { mutableStateOf(true) }
    var reveals by remember { mutableIntStateOf(0) }
    var isEditingGuides by remember { mutableStateOf(false) }
    var selectedGuide by remember { mutableStateOf<GuideSet?>(null) }
    var videoRect by remember { mutableStateOf<Rect?>(null) }
    var showsFailureDetail by remember { mutableStateOf(false) }
    var laterNotice by remember { mutableStateOf<String?>(null) }
    var showsGallery by remember { mutableStateOf(false) }
    var showsSettings by remember { mutableStateOf(false) }
    val asksQuestionnaire by container.questionnaire.isAskingFlow.collectAsState()
    var showsAutoRecord by remember { mutableStateOf(false) }
    var showsStats by remember { mutableStateOf(false) }
    var asksForRating by remember { mutableStateOf(false) }
    val stats by container.gallery.statsFlow.collectAsState()
    val archer = archer(container)
    val sensorEngine = container.sensor
    val sensorSnapshot = sensorEngine?.stateFlow?.collectAsState()?.value
    val sensorEngaged = sensorSnapshot?.phase?.isEngaged ?: false

    var showsConnect by remember { mutableStateOf(false) }
    var showsConsoleIntro by remember { mutableStateOf(false) }
    var joinsAfterIntro by remember { mutableStateOf(false) }
    val pairingLink by container.pairingLink.collectAsState()
    // Reacts only when the link value changes; without a sensor engine a pairing link never opens
    // the sheet.
    LaunchedEffect(pairingLink) { if (pairingLink != null && sensorEngine != null) showsConnect = true }
    val sidecarAttached = sensorSnapshot?.phase?.isAttached
    val pairedTransport = sensorSnapshot?.health?.transport
    // Reports once for each change of attachment or transport while attached; detaching reports
    // nothing.
    LaunchedEffect(sidecarAttached, pairedTransport) { if (sensorSnapshot?.phase?.isAttached == true) container.usage.fedAConsole(sensorSnapshot.health.transport) }

    var recordingStartedAt by remember { mutableStateOf<Long?>(null) }

    // Hide the controls after a quiet period; every reveal and every change of
    // the guide editor restarts the timer, and it never runs while editing.
    LaunchedEffect(reveals, isEditingGuides) {
        // While editing nothing is scheduled, so leaving the editor always gives the full idle
        // period again.
        if (!isEditingGuides) {
            delay(IDLE_BEFORE_HIDING_MILLIS)
            showControls = false
        }
    }

    // Outside the delayed view the controls always stay up.
    val chromeVisible = showControls || state.activity != Activity.delayed

    // Keyed on the container, so it runs once per container and pairs with the disappearance call
    // below.
    LaunchedEffect(container) {
        container.mainScreenAppeared()
        container.gallery.reload()
    }

    DisposableEffect(container) { onDispose { container.mainScreenDisappeared() } }

    // Start time of the running recording, cleared when it stops.
    val isRecordingActive = state.recording.isRunning
    LaunchedEffect(isRecordingActive) {
        // Wall-clock time taken when this effect runs after the change is observed, so it can
        // trail the real start slightly.
        recordingStartedAt = if (isRecordingActive) System.currentTimeMillis() else null
    }

    // Skeleton overlay: drawing follows the eye toggle or an armed auto-record,
    // detection follows whether auto-record can run; both only in the foreground.
    val skeletonDrawOn by container.overlays.isSkeletonOnFlow.collectAsState()
    LaunchedEffect(
        skeletonDrawOn, state.canDrawSkeleton, state.canAutoRecord,
        state.autoRecordArmed, state.isForeground,
    ) {
        // Without an estimator the overlay flags have no effect.
        val skeletonEstimator = container.skeleton ?: return@LaunchedEffect
        skeletonEstimator.setDrawing((skeletonDrawOn || state.autoRecordArmed) && state.canDrawSkeleton && state.isForeground)
        skeletonEstimator.setDetecting(state.canAutoRecord && state.isForeground)
    }
    // Leaving the screen switches both skeleton modes off, which the keyed effect above would not
    // do on its own.
    DisposableEffect(container) {
        onDispose {
            container.skeleton?.setDrawing(false)
            container.skeleton?.setDetecting(false)
        }
    }

    // Push the overlay layers into the container; guides are only drawn
    // while they are being edited.
    val guideSet by container.overlays.guidesFlow.collectAsState()
    LaunchedEffect(grid, guideSet, isEditingGuides, style.palette) {
        container.layersDrawn(
            ClipOverlays(
                grid,
                if (isEditingGuides) guideSet else GuideSet(),
                palette = style.palette,
            ),
        )
    }

    // Review is driven by the `recording` state: begin or end the review
    // session whenever the reviewed subject changes.
    val reviewSubject = (state.recording as? RecordingState.reviewing)?.subject
    // Whether the current review was opened from the gallery.
    var reviewFromGallery by remember { mutableStateOf(false) }
    LaunchedEffect(reviewSubject) {
        if (reviewSubject == null) {
            // Clearing the flag on every end keeps a later review started outside the gallery from
            // inheriting the gallery origin.
            container.review.end(); container.usage.reviewClosed(); reviewFromGallery = false
            container.contribution.reviewEnded()
            return@LaunchedEffect
        }
        container.contribution.reviewBegan(container.marksMoments)
        container.review.begin(
            reviewSubject,
            container.overlays.grid,
            // Guides come along only when editing them and not reviewing from the gallery.
            if (isEditingGuides && !reviewFromGallery) container.overlays.guides else GuideSet(),
            style.palette,
            container.marksMoments,
            container.settings.settings.arrowSpeed,
        )
        // Reported after begin so isFromLibrary describes the review just opened.
        container.usage.reviewOpened(container.review.isFromLibrary)
    }

    // Usage reporting derived from state transitions.
    LaunchedEffect(state.rung) { container.usage.degraded(state.rung) }
    LaunchedEffect(state.activity) { container.usage.activityChanged(state.activity) }
    // Runs on every recording change but reports only saved results; the same saved value does not
    // report twice.
    LaunchedEffect(state.recording) { (state.recording as? RecordingState.saved)?.let { container.usage.recorded(it.seconds, state.baseProfile.framesPerSecond) } }

    // The questionnaire is offered once the camera permission has been decided.
    LaunchedEffect(state.permission) { if (state.permission != CameraPermission.undetermined) container.questionnaire.appeared() }

    // Back leaves the guide editor; registered only while editing.
    platform.BackHandler(isEditingGuides) {
        isEditingGuides = false
        selectedGuide = null
    }

    // Pinch-to-zoom is offered outside the guide editor, without an engaged
    // sensor, on a zoomable lens once the camera is granted. The handler reads
    // the state through rememberUpdatedState so it always sees the current one.
    val pinchEnabled = !isEditingGuides && !sensorEngaged &&
        state.lenses.isZoomable && state.permission == CameraPermission.granted
    // The pinch handler is created once and would otherwise keep reading the state from its first
    // composition.
    val currentState by rememberUpdatedState(state)

    val rootContainerModifier = Modifier
        .fillMaxSize()
        .background(style.palette.canvas.compose())
        // Any tap reveals the controls.
        .pointerInput(Unit) {
            awaitEachGesture {
                // requireUnconsumed = false makes taps that a child control already consumed still
                // reveal the controls; nothing is consumed here, so children keep their gestures.
                awaitFirstDown(requireUnconsumed = false)
                showControls = true
                // Bumping reveals restarts the hide timer even when the controls are already
                // shown, since setting showControls to true again would not relaunch the effect.
                reveals++
            }
        }
    val pinchModifier = if (pinchEnabled) {
        Modifier.pinchToZoom({ currentState }) { scaleFactor ->
            session.setZoom(scaleFactor)
            // A pinch counts as activity, like a tap, and restarts the hide timer.
            showControls = true
            reveals++
        }
    } else {
        // An empty modifier leaves only the tap handler when pinching is not offered.
        Modifier
    }
    BoxWithConstraints(rootContainerModifier.then(pinchModifier)) {
        RootScreenLayers(
            platform = platform,
            container = container,
            controlsVisible = chromeVisible,
            archer = archer,
            isSensor = sensorEngaged,
            sensor = sensorEngine,
            state = state,
            videoRect = videoRect,
            onVideoRect = { videoRect = it },
            grid = grid,
            isEditingGuides = isEditingGuides,
            onEditingGuides = { isEditingGuides = it },
            selectedGuide = selectedGuide,
            onSelectGuide = { selectedGuide = it },
            announcement = announcement,
            recordingStartedAt = recordingStartedAt,
            onReveal = {
                showControls = true
                reveals++
            },
            onLater = { laterNotice = it },
            onSettings = { showsSettings = true },
            onGallery = { showsGallery = true },
            onFailureDetail = { showsFailureDetail = true },
            onAutoRecord = { showsAutoRecord = true },
            stats = stats,
            onStats = { showsStats = true },
            onConnect = { showsConnect = true },
            onConsoleIntro = { showsConsoleIntro = true },
            onRating = { asksForRating = true },
        )
    }

    val failed = state.recording as? RecordingState.failed
    val failureDetail = state.failureDetail
    // The sheet needs both a failed recording and a detail; if either is missing nothing shows.
    if (showsFailureDetail && failed != null && failureDetail != null) {
        FailureDetailSheet(strings.get(StatusMessages.text(failed.failure)), failureDetail) {
            // The failure is dismissed in the session before the sheet flag is cleared.
            session.dismiss()
            showsFailureDetail = false
        }
    }
    laterNotice?.let { LaterSheet(it) { laterNotice = null } }
    if (showsSettings) {
        SettingsSheet(
            container,
            { laterNotice = it },
            { showsConnect = true },
        ) { showsSettings = false }
    }
    // Rendered whenever the sensor exists, not only while it is engaged.
    if (sensorEngine != null && showsConnect) ConnectSheet(container, sensorEngine) { showsConnect = false }
    if (showsConsoleIntro) {
        ConsoleIntroSheet(
            { joinsAfterIntro = true },
            {
                showsConsoleIntro = false
                // The first callback only records the wish to join; the connect sheet opens when
                // the intro closes, and the flag is cleared so a later intro starts fresh.
                if (joinsAfterIntro) {
                    joinsAfterIntro = false
                    showsConnect = true
                }
            },
        )
    }
    if (asksQuestionnaire) QuestionnaireSheet(container.questionnaire)
    if (showsAutoRecord) {
        // Turning it on switches to the delayed view and arms auto-record;
        // dismissal only closes the sheet.
        AutoRecordSheet(
            {
                // The delayed view is selected before auto-record is armed.
                session.setActivity(Activity.delayed)
                session.armAutoRecord(true)
            },
            { showsAutoRecord = false },
        )
    }
    // Without stats a stats request shows nothing.
    stats?.let { s -> if (showsStats) StatsSheet(s) { showsStats = false } }
    if (showsGallery) {
        GallerySheet(
            container,
            { subject ->
                showsGallery = false
                // Set before session.review so the review effect, which restarts when the subject
                // changes, already sees a gallery origin and begins the review without guides.
                reviewFromGallery = true
                session.review(subject)
            },
            { showsGallery = false },
        )
    }
    if (reviewSubject != null) {
        // Keying on the subject discards the review screen's remembered state whenever a different
        // clip is reviewed.
        key(reviewSubject) { ClipReviewScreen(container, reviewSubject) }
    }
    val rateApp = platform.rateApp
    // On platforms without rateApp a rating request shows nothing.
    if (asksForRating && rateApp != null) {
        RateAppPrompt(container.usage, rateApp) { asksForRating = false }
    }

    // Pairing code scanner, where the platform provides one.
    platform.codeScanner?.Screen()
}
