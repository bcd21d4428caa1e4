package evvirel.videodelay.desktop

import evvirel.videodelay.application.CameraDevice
import evvirel.videodelay.application.CaptureSession
import evvirel.videodelay.application.FileModelContribution
import evvirel.videodelay.application.FileOverlayStore
import evvirel.videodelay.application.FileQuestionnaireStore
import evvirel.videodelay.application.FileSettingsStore
import evvirel.videodelay.application.FileTakeGallery
import evvirel.videodelay.application.LiveSkeleton
import evvirel.videodelay.application.LocalUsageReporter
import evvirel.videodelay.application.PermissionPrompt
import evvirel.videodelay.application.ReviewSession
import evvirel.videodelay.application.SensorLink
import evvirel.videodelay.application.SessionTelemetry
import evvirel.videodelay.application.TakeAnalysis
import evvirel.videodelay.application.TakeStats
import evvirel.videodelay.domain.CameraFacing
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.ThermalLevel
import evvirel.videodelay.domain.VideoQuality
import evvirel.videodelay.stubs.FolderDiscovery
import evvirel.videodelay.stubs.FrameSequenceMedia
import evvirel.videodelay.stubs.LocalSink
import evvirel.videodelay.stubs.MarkerPoseModel
import evvirel.videodelay.stubs.PermissionDialog
import evvirel.videodelay.stubs.SyntheticCameraDevice
import evvirel.videodelay.ui.AppContainerApi
import evvirel.videodelay.ui.localization.Languages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/**
 * The capture app on the desktop: the session, stores and review on the data [folder], the synthetic cameras, and
 * the stand-ins for the media, the permission prompt, the servers and the console discovery. A take recorded by hand
 * opens in its review, where it is kept or discarded. The device's heat is
 * the `videodelay.thermal` system property (nominal by default).
 */
class DesktopContainer(
    val folder: File = dataFolder(),
    pairingLink: PairingPayload? = null,
    cameras: Map<CameraFacing, CameraDevice> = mapOf(
        CameraFacing.back to SyntheticCameraDevice(false),
        CameraFacing.front to SyntheticCameraDevice(true),
    ),
    prompt: PermissionPrompt = PermissionDialog(),
) : AppContainerApi {
    /**
     * With a SupervisorJob, one failing coroutine does not cancel its siblings. Cancelling the
     * whole scope is left to release.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val media = FrameSequenceMedia()
    private val outbox = LocalSink(folder)
    /**
     * The property is read once, at construction. valueOf throws if the name is not a
     * ThermalLevel, so a misspelt value stops the container from being built.
     */
    private val thermal = ThermalLevel.valueOf(System.getProperty("videodelay.thermal", ThermalLevel.nominal.name))

    override val settings = FileSettingsStore(folder)
    override val overlays = FileOverlayStore(folder)
    override val gallery = FileTakeGallery(folder, media)
    private val poses = MarkerPoseModel()
    /**
     * The grid is read through a lambda each time, so the review sees the overlay grid as it is at
     * that moment.
     */
    override val review = ReviewSession({ overlays.grid }, TakeAnalysis(media, poses, scope))
    /**
     * The lambda puts off reading session, which is only built on the next line, until the
     * skeleton asks for the picture.
     */
    override val skeleton: LiveSkeleton = LiveSkeleton(poses, scope) { session.pictureFlow }
    override val session = CaptureSession(
        folder, cameras, prompt, media, gallery, scope, thermal = thermal, detector = skeleton, reviewsTakes = true,
        burning = { review.burning },
    )
    /** Keeps the gallery's archery stats up to date. */
    private val stats = TakeStats(gallery, media, poses, settings, scope)
    override val telemetry = SessionTelemetry(session, scope)
    override val clips = DesktopClips(gallery, media)
    override val usage = LocalUsageReporter(folder, settings, outbox)
    override val questionnaire = FileQuestionnaireStore(folder, outbox)
    /**
     * The subject is read when the contribution asks for it. It is null unless a take is being
     * reviewed.
     */
    override val contribution = FileModelContribution(folder, outbox) {
        (session.state.recording as? RecordingState.reviewing)?.subject
    }
    override val languages = Languages(JvmSystemLocales)

    /** The synthetic cameras film any size; past 1080 the frames cost more than this machine gives. */
    override val qualities = listOf(VideoQuality.hd720, VideoQuality.hd1080)

    override val keepScreenOn: StateFlow<Boolean> = MutableStateFlow(true)
    override val recordsTakes = true
    override val marksMoments = true
    /**
     * With a single camera, switching is not offered.
     */
    override val canSwitchCamera = cameras.size > 1

    /**
     * The sensor always reports the fixed level read from the property.
     */
    override val sensor = SensorLink(FolderDiscovery(), session.liveFlow, "Capture app", DeviceKind.other, thermal = { thermal })

    private val link = MutableStateFlow(pairingLink)
    override val pairingLink: StateFlow<PairingPayload?> = link.asStateFlow()

    override fun pairingLinkTaken() {
        // Cleared once taken, so the same pairing link is acted on only once.
        link.value = null
    }

    /**
     * Starts from the stored choice; an empty string means the system's language.
     */
    private val language = MutableStateFlow(settings.settings.language)
    override val languageChoice: StateFlow<String> = language.asStateFlow()

    override fun chooseLanguage(code: String?) {
        // A null code is stored as an empty string, the system's language. The store is updated
        // before the flow, so anyone reacting to the flow finds the setting already saved.
        settings.update { copy(language = code ?: "") }
        language.value = code ?: ""
    }

    /** The window shows the main screen: the camera films. */
    override fun mainScreenAppeared() = session.setForeground(true)

    override fun mainScreenDisappeared() = session.setForeground(false)

    override fun release() {
        // The sensor is disconnected and the session closed before the scope is cancelled, so they
        // shut down while their coroutines still run.
        sensor.disconnect()
        session.close()
        scope.cancel()
    }
}

/** The `videodelay.data` system property, by default `.videodelay` in the user's home. */
private fun dataFolder(): File =
    File(System.getProperty("videodelay.data") ?: File(System.getProperty("user.home"), ".videodelay").path)
