/*
 * Composes the app's root screen from a container. RootScreenContent collects the session,
 * overlay, gallery, sensor and pairing flows as Compose state and keeps remembered flags for which
 * sheets are open. Keyed LaunchedEffect and DisposableEffect blocks drive the side effects: the
 * hide timer, the skeleton modes, the overlay layers, review begin and end, and usage reports.
 * Values and callbacks flow down into RootScreenLayers, which stacks the video or permission
 * prompt, overlays, guide editor, controls and guide palette inside a BoxWithConstraints. Sheets
 * are composed after that box, so they draw over it. Several flags are kept as MutableState
 * objects, so the top-level helpers at the end of the file can read and write them from callbacks.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.application.OverlayStore
import evvirel.videodelay.application.SensorFacade
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.CameraFacing
import evvirel.videodelay.domain.CameraLenses
import evvirel.videodelay.domain.CameraPermission
import evvirel.videodelay.domain.ClipOverlays
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.VideoQuality
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.localization.Localizer
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay

/**
 * Quiet time of 10000 ms (10 s) before the controls hide in the delayed view.
 */
private const val IDLE_BEFORE_HIDING_MILLIS = 10000L

@Composable
fun RootScreen(container: AppContainerApi) {
    ProvideWindowLayout { RootScreenContent(container) }
}

/**
 * All screen-level flags live in remember blocks, so they survive recomposition but start fresh
 * whenever this composable re-enters composition.
 */
@Composable
private fun RootScreenContent(container: AppContainerApi) {
    val session = container.session
    val state by session.stateFlow.collectAsState()
    val announcement by session.announcementFlow.collectAsState()
    val grid by container.overlays.gridFlow.collectAsState()
    val style = LocalStyle.current
    val strings = LocalStrings.current
    val platform = LocalPlatform.current

    // The flag and the counter are also handed, as states, to the reveal helpers below.
    val showControlsState = remember { mutableStateOf(true) }
    var showControls by showControlsState
    val revealsState = remember { mutableIntStateOf(0) }
    val reveals by revealsState
    var isEditingGuides by remember { mutableStateOf(false) }
    var selectedGuide by remember { mutableStateOf<Uuid?>(null) }
    var videoRect by remember { mutableStateOf<Rect?>(null) }
    var showsFailureDetail by remember { mutableStateOf(false) }
    var laterNotice by remember { mutableStateOf<String?>(null) }
    val showsGalleryState = remember { mutableStateOf(false) }
    var showsGallery by showsGalleryState
    var showsSettings by remember { mutableStateOf(false) }
    // There is no local flag for the questionnaire: its sheet stays up exactly as long as this
    // flow reports true.
    val asksQuestionnaire by container.questionnaire.isAskingFlow.collectAsState()
    var showsAutoRecord by remember { mutableStateOf(false) }
    var showsStats by remember { mutableStateOf(false) }
    var asksForRating by remember { mutableStateOf(false) }
    val stats by container.gallery.statsFlow.collectAsState()
    // Recomputed on every recomposition; it only decides, together with loaded stats, whether the
    // stats button is offered.
    val archer = archer(container)
    val sensorEngine = container.sensor
    // container.sensor may be null; the snapshot is then null, sensorEngaged is false, the pairing
    // link is ignored and no connect sheet or connect callback exists.
    val sensorSnapshot = sensorEngine?.stateFlow?.collectAsState()?.value
    val sensorEngaged = sensorSnapshot?.phase?.isEngaged ?: false

    val showsConnectState = remember { mutableStateOf(false) }
    var showsConnect by showsConnectState
    val showsConsoleIntroState = remember { mutableStateOf(false) }
    val showsConsoleIntro by showsConsoleIntroState
    val joinsAfterIntroState = remember { mutableStateOf(false) }
    var joinsAfterIntro by joinsAfterIntroState
    val pairingLink by container.pairingLink.collectAsState()
    // Keyed on the link value, so a new non-null link opens the connect sheet once; the same link
    // arriving again does not reopen it after dismissal.
    LaunchedEffect(pairingLink) { if (pairingLink != null && sensorEngine != null) showsConnect = true }
    val sidecarAttached = sensorSnapshot?.phase?.isAttached
    val pairedTransport = sensorSnapshot?.health?.transport
    // Keyed on both the attached flag and the transport, so usage hears of a console each time the
    // sidecar attaches or the transport changes while attached. A detach relaunches the effect but
    // reports nothing.
    LaunchedEffect(sidecarAttached, pairedTransport) { if (sensorSnapshot?.phase?.isAttached == true) container.usage.fedAConsole(sensorSnapshot.health.transport) }

    // Wall-clock start of the current recording, or null; it is passed to ControlLayer.
    var recordingStartedAt by remember { mutableStateOf<Long?>(null) }

    // Hide the controls after a quiet period; every reveal and every change of
    // the guide editor restarts the timer, and it never runs while editing.
    LaunchedEffect(reveals, isEditingGuides) {
        // Changing either key cancels the waiting coroutine, so only an uninterrupted 10000 ms
        // wait hides the controls. For example, a tap 9 s after the last reveal moves hiding to 19
        // s.
        if (!isEditingGuides) {
            delay(IDLE_BEFORE_HIDING_MILLIS)
            showControls = false
        }
    }

    // Outside the delayed view the controls always stay up.
    val chromeVisible = showControls || state.activity != Activity.delayed

    // Runs once per container: announces the screen and reloads the gallery, whose statsFlow feeds
    // the stats button and sheet.
    LaunchedEffect(container) {
        container.mainScreenAppeared()
        container.gallery.reload()
    }

    // Declared before the disappearance call, so it is disposed after it.
    DisposableEffect(container) { cleanupEffect(container, this) }
    DisposableEffect(container) { onDispose { container.mainScreenDisappeared() } }
    // telemetryEffect starts telemetry immediately and hands back StopTelemetryOnDispose as this
    // effect's disposal.
    DisposableEffect(container) { telemetryEffect(container, this) }

    // Start time of the running recording, cleared when it stops.
    val isRecordingActive = state.recording.isRunning
    // Keyed on the boolean rather than the whole recording value, so moving between running
    // substates keeps the original start time.
    LaunchedEffect(isRecordingActive) {
        recordingStartedAt = if (isRecordingActive) System.currentTimeMillis() else null
    }

    // Skeleton overlay: drawing follows the eye toggle or an armed auto-record,
    // detection follows whether auto-record can run; both only in the foreground.
    val skeletonDrawOn by container.overlays.isSkeletonOnFlow.collectAsState()
    LaunchedEffect(
        skeletonDrawOn, state.canDrawSkeleton, state.canAutoRecord,
        state.autoRecordArmed, state.isForeground,
    ) {
        // Without a skeleton estimator the effect does nothing.
        val skeletonEstimator = container.skeleton ?: return@LaunchedEffect
        // For example, with the eye toggle off but auto-record armed, a drawable camera and the
        // app in the foreground, drawing is on; going to the background turns both modes off.
        skeletonEstimator.setDrawing((skeletonDrawOn || state.autoRecordArmed) && state.canDrawSkeleton && state.isForeground)
        skeletonEstimator.setDetecting(state.canAutoRecord && state.isForeground)
    }
    // Declared before the effect below, so it is disposed after it: the skeleton is suspended
    // once both modes are off.
    DisposableEffect(container) { SkeletonSuspendOnDispose(container) }
    DisposableEffect(container) {
        onDispose {
            container.skeleton?.setDrawing(false)
            container.skeleton?.setDetecting(false)
        }
    }

    // Push the overlay layers into the container; guides are only drawn
    // while they are being edited.
    val guideSet by container.overlays.guidesFlow.collectAsState()
    // Keyed on the palette as well, so a theme change pushes freshly coloured layers. An empty
    // GuideSet keeps guides out of the layers outside the editor.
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
    val reviewFromGalleryState = remember { mutableStateOf(false) }
    var reviewFromGallery by reviewFromGalleryState
    // isEditingGuides and reviewFromGallery are read here but are not keys, so toggling them
    // during a review does not restart it; only a new subject does.
    LaunchedEffect(reviewSubject) {
        if (reviewSubject == null) {
            // This branch also runs on first composition with no review. Clearing
            // reviewFromGallery makes a later review opened elsewhere count as not from the
            // gallery.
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
        // isFromLibrary is read after begin, so it reflects the subject just begun.
        container.usage.reviewOpened(container.review.isFromLibrary)
    }

    // Usage reporting derived from state transitions.
    LaunchedEffect(state.rung) { container.usage.degraded(state.rung) }
    LaunchedEffect(state.activity) { container.usage.activityChanged(state.activity) }
    // Only saved states are reported, together with the base profile's current frame rate; any
    // other recording value is ignored.
    LaunchedEffect(state.recording) { (state.recording as? RecordingState.saved)?.let { container.usage.recorded(it.seconds, state.baseProfile.framesPerSecond) } }

    // The questionnaire is offered once the camera permission has been decided.
    LaunchedEffect(state.permission) { if (state.permission != CameraPermission.undetermined) container.questionnaire.appeared() }

    // Back leaves the guide editor; registered only while editing.
    platform.BackHandler(isEditingGuides) {
        // Clearing the selection as well removes SelectedGuidePalette, which needs a selected
        // guide.
        isEditingGuides = false
        selectedGuide = null
    }

    // Pinch-to-zoom is offered outside the guide editor, without an engaged
    // sensor, on a zoomable lens once the camera is granted. The handler reads
    // the state through rememberUpdatedState so it always sees the current one.
    val pinchEnabled = !isEditingGuides && !sensorEngaged &&
        state.lenses.isZoomable && state.permission == CameraPermission.granted
    val currentState by rememberUpdatedState(state)

    val rootContainerModifier = Modifier
        .fillMaxSize()
        .background(style.palette.canvas.compose())
        // Any tap reveals the controls.
        .pointerInput(Unit) {
            awaitEachGesture {
                // requireUnconsumed = false makes taps that a child control already consumed still
                // reveal the controls; nothing is consumed here, so children keep their gestures.
                // Bumping reveals restarts the hide timer even when the controls are already
                // shown, since setting showControls to true again would not relaunch the effect.
                awaitRevealTap(showControlsState, revealsState)
            }
        }
    // When pinching is not allowed, a bare Modifier leaves no pinch handler on the root; the
    // handler reads state through currentState, not through the captured value.
    val pinchModifier = if (pinchEnabled) {
        Modifier.pinchToZoom({ currentState }) { zoom ->
            onZoomChanged(session, showControlsState, revealsState, zoom)
        }
    } else {
        Modifier
    }
    // BoxWithConstraints supplies the maxWidth and maxHeight that RootScreenLayers uses for
    // orientation and pill stacking.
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
            onReveal = remember { RevealAction(showControlsState, revealsState) },
            onLater = { laterNotice = it },
            onSettings = { showsSettings = true },
            onGallery = { showsGallery = true },
            onFailureDetail = { showsFailureDetail = true },
            onAutoRecord = { showsAutoRecord = true },
            stats = stats,
            onStats = { showsStats = true },
            // Keyed on the container because OpenConsoleAction captures it.
            onConsole = remember(container) { OpenConsoleAction(container, showsConnectState, showsConsoleIntroState) },
            onRating = { asksForRating = true },
        )
    }

    // The sheet needs the user's request, a failed recording and a detail string. If the recording
    // leaves the failed state, the sheet goes away, but showsFailureDetail keeps its value until
    // the dismissal below runs.
    val failed = state.recording as? RecordingState.failed
    val failureDetail = state.failureDetail
    if (showsFailureDetail && failed != null && failureDetail != null) {
        // Dismissal both clears the failure in the session and closes the sheet.
        FailureDetailSheet(strings.get(StatusMessages.text(failed.failure)), failureDetail) {
            session.dismiss()
            showsFailureDetail = false
        }
    }
    // The notice text doubles as the visibility flag: non-null shows it, and setting it to null
    // closes it.
    laterNotice?.let { LaterSheet(it) { laterNotice = null } }
    if (showsSettings) {
        // Settings can raise a later notice or open the connect sheet, besides closing itself.
        SettingsSheet(
            container,
            { laterNotice = it },
            { showsConnect = true },
        ) { showsSettings = false }
    }
    // Rendered whenever the sensor exists, not only while it is engaged.
    if (sensorEngine != null && showsConnect) ConnectSheet(container, sensorEngine) { showsConnect = false }
    // The first callback only records that the user chose to join. The second finishes the intro,
    // and onConsoleIntroDone opens the connect sheet only if that choice was made.
    if (showsConsoleIntro) {
        ConsoleIntroSheet(
            { joinsAfterIntro = true },
            {
                onConsoleIntroDone(container, showsConsoleIntroState, joinsAfterIntroState, showsConnectState)
            },
        )
    }
    if (asksQuestionnaire) QuestionnaireSheet(container.questionnaire)
    if (showsAutoRecord) {
        // Turning it on switches to the delayed view and arms auto-record;
        // dismissal only closes the sheet.
        AutoRecordSheet(
            {
                // The activity is switched to the delayed view before auto-record is armed.
                session.setActivity(Activity.delayed)
                session.armAutoRecord(true)
            },
            { showsAutoRecord = false },
        )
    }
    // The stats sheet needs both loaded stats and the user's request.
    stats?.let { s -> if (showsStats) StatsSheet(s) { showsStats = false } }
    if (showsGallery) {
        // Picking a subject goes through onGallerySubjectOpened, which also closes this sheet.
        GallerySheet(
            container,
            { subject ->
                onGallerySubjectOpened(session, showsGalleryState, reviewFromGalleryState, subject)
            },
            { showsGallery = false },
        )
    }
    if (reviewSubject != null) {
        // key discards ClipReviewScreen's remembered state whenever the subject changes, so each
        // clip starts fresh.
        key(reviewSubject) { ClipReviewScreen(container, reviewSubject) }
    }
    val rateApp = platform.rateApp
    // Shown only when the user asked and the platform has a rateApp action; closing clears the
    // request.
    if (asksForRating && rateApp != null) {
        RateAppPrompt(container.usage, rateApp) { asksForRating = false }
    }

    // Pairing code scanner, where the platform provides one.
    platform.codeScanner?.Screen()
}

/**
 * The content of the root screen's box: the video or the permission prompt, the drawn overlays,
 * the guide editor, the control layer and the selected guide's palette.
 */
@Composable
private fun BoxWithConstraintsScope.RootScreenLayers(
    platform: PlatformUi,
    container: AppContainerApi,
    controlsVisible: Boolean,
    archer: Boolean,
    isSensor: Boolean,
    sensor: SensorFacade?,
    state: SessionState,
    videoRect: Rect?,
    onVideoRect: (Rect?) -> Unit,
    grid: GridSpec,
    isEditingGuides: Boolean,
    onEditingGuides: (Boolean) -> Unit,
    selectedGuide: Uuid?,
    onSelectGuide: (Uuid?) -> Unit,
    announcement: Announcement?,
    recordingStartedAt: Long?,
    onReveal: () -> Unit,
    onLater: (String) -> Unit,
    onSettings: () -> Unit,
    onGallery: () -> Unit,
    onFailureDetail: () -> Unit,
    onAutoRecord: () -> Unit,
    stats: ArcheryStats?,
    onStats: () -> Unit,
    onConsole: () -> Unit,
    onRating: () -> Unit,
) {
    // Strictly taller than wide counts as portrait, so a square box lays out as landscape.
    val portrait = maxHeight > maxWidth
    val hostsVideo =
        RootScreenRules.hostsVideo(state)
    // Rerun each time hostsVideo flips, handing onVideoRect to hideVideoRectIfNotHosted together
    // with the new flag.
    LaunchedEffect(hostsVideo) { hideVideoRectIfNotHosted(hostsVideo, onVideoRect) }
    // When video is not hosted but the camera is granted, neither the surface nor the prompt is
    // composed.
    if (hostsVideo) {
        platform.VideoSurface(Modifier.fillMaxSize(), onVideoRect)
    } else if (state.permission != CameraPermission.granted) {
        PermissionPrompt(state.permission, Modifier.align(Alignment.Center))
    }
    DrawnOverlays(
        container.overlays,
        grid.isOn,
        isEditingGuides,
        videoRect,
    )
    val video = videoRect
    // Until VideoSurface reports a rect, the editor is not composed even while editing.
    if (isEditingGuides && video != null) {
        GuideEditorLayer(
            container.overlays,
            video,
            selectedGuide,
            onSelectGuide,
        )
    }
    // Decided from the orientation and the raw width in dp.
    val stacksFormatPill =
        RootScreenRules.stacksFormatPill(portrait, maxWidth.value)
    val gridOn = grid.isOn
    // Captures the isEditingGuides value of this composition and passes the setters, so
    // toggleGuideEditing can flip editing and the selection.
    val guidesAction = { toggleGuideEditing(container, isEditingGuides, onEditingGuides, onSelectGuide) }
    // Null unless RootScreenRules allows the stats button, given the archer flag and whether stats
    // have loaded.
    val openStats: (() -> Unit)?
    if (RootScreenRules.showsStatsButton(
            archer,
            stats != null,
        )
    ) {
        openStats = onStats
    } else {
        openStats = null
    }
    // The console callback exists only when the container has a sensor.
    val connect: (() -> Unit)?
    if (sensor != null) {
        connect = onConsole
    } else {
        connect = null
    }
    // The star shows where the platform rates the app, once the usage reporter offers it.
    val offersRating by container.usage.offersRatingFlow.collectAsState()
    val askForRating: (() -> Unit)?
    if (platform.rateApp != null && offersRating) {
        askForRating = onRating
    } else {
        askForRating = null
    }
    // Arguments are positional, so their order must match ControlLayer's parameter list.
    ControlLayer(
        container,
        state,
        announcement,
        portrait,
        stacksFormatPill,
        controlsVisible,
        gridOn,
        isEditingGuides,
        recordingStartedAt,
        onReveal,
        guidesAction,
        onLater,
        onSettings,
        onGallery,
        onFailureDetail,
        onAutoRecord,
        openStats,
        isSensor,
        connect,
        askForRating,
    )
    val guide = selectedGuide
    // The palette needs editing, a selected guide and a measured video rect. Its close action
    // clears only the selection, so editing continues.
    if (isEditingGuides && guide != null && video != null) {
        SelectedGuidePalette(
            container.overlays,
            guide,
            video,
            { onSelectGuide(null) },
        )
    }
}

/**
 * These one-line setters and the getter let the top-level helpers below update the remembered
 * states through plain MutableState objects.
 */
private fun setShowsGallery(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun joinsAfterIntro(state: MutableState<Boolean>): Boolean = state.value

private fun setJoinsAfterIntro(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setReviewFromGallery(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Starts telemetry when the effect enters and returns StopTelemetryOnDispose(container) as the
 * disposal; the scope parameter is not used.
 */
private fun telemetryEffect(container: AppContainerApi, scope: DisposableEffectScope): DisposableEffectResult {
    container.telemetry.start()
    return StopTelemetryOnDispose(container)
}

/**
 * Nothing happens on entry; the container is released when this effect is disposed.
 */
private fun cleanupEffect(container: AppContainerApi, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose { container.release() }

/**
 * Every zoom step also reveals the controls, which restarts the hide timer through reveal.
 */
private fun onZoomChanged(session: CaptureFacade, showControls: MutableState<Boolean>, reveals: MutableIntState, zoom: Double) {
    session.setZoom(zoom)
    reveal(showControls, reveals)
}

/**
 * Hides the intro and records it as seen, so openConsole skips it from then on. The connect sheet
 * opens only if the user chose to join, and that flag is reset so the next intro starts clean.
 */
private fun onConsoleIntroDone(
    container: AppContainerApi,
    showsConsoleIntro: MutableState<Boolean>,
    joinsAfterIntro: MutableState<Boolean>,
    showsConnect: MutableState<Boolean>
) {
    setShowsConsoleIntro(showsConsoleIntro, false)
    container.settings.sawConsoleIntro()
    if (joinsAfterIntro(joinsAfterIntro)) {
        setJoinsAfterIntro(joinsAfterIntro, false)
        setShowsConnect(showsConnect, true)
    }
}

/**
 * The gallery origin is marked before session.review, so reviewFromGallery is already true when
 * the review effect sees the new subject.
 */
private fun onGallerySubjectOpened(
    session: CaptureFacade,
    showsGallery: MutableState<Boolean>,
    reviewFromGallery: MutableState<Boolean>,
    subject: ReviewSubject
) {
    setShowsGallery(showsGallery, false)
    setReviewFromGallery(reviewFromGallery, true)
    session.review(subject)
}

private fun setShowsConnect(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setShowsConsoleIntro(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Shows the console intro once; after it has been seen, goes straight to connecting.
internal fun openConsole(
    container: AppContainerApi,
    showsConnect: MutableState<Boolean>,
    showsConsoleIntro: MutableState<Boolean>,
) {
    // hasSeenConsoleIntro becomes true through sawConsoleIntro in onConsoleIntroDone; after one
    // completed intro, this branch opens the connect sheet directly.
    if (container.settings.hasSeenConsoleIntro) {
        setShowsConnect(showsConnect, true)
    } else {
        setShowsConsoleIntro(showsConsoleIntro, true)
    }
}
