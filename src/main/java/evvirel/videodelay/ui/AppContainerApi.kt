package evvirel.videodelay.ui

import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.application.ModelContribution
import evvirel.videodelay.application.OverlayStore
import evvirel.videodelay.application.PipelineTelemetry
import evvirel.videodelay.application.QuestionnaireStore
import evvirel.videodelay.application.SensorFacade
import evvirel.videodelay.application.SettingsStore
import evvirel.videodelay.application.SkeletonTelemetry
import evvirel.videodelay.application.TakeGallery
import evvirel.videodelay.application.UsageReporter
import evvirel.videodelay.domain.ClipOverlays
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.VideoQuality
import evvirel.videodelay.ui.localization.Languages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The surface the UI talks to. */
interface AppContainerApi {
    val settings: SettingsStore
    val overlays: OverlayStore
    val session: CaptureFacade
    val telemetry: PipelineTelemetry
    /** The skeleton analysis telemetry — null unless a container provides one. */
    val skeleton: SkeletonTelemetry? get() = null
    val languages: Languages
    val qualities: List<VideoQuality>
    /**
     * True by default; a container overrides it when only one camera can be used.
     */
    val canSwitchCamera: Boolean get() = true
    val keepScreenOn: StateFlow<Boolean>
    val recordsTakes: Boolean
    val gallery: TakeGallery
    val review: ClipReview
    val clips: ClipsHost
    /**
     * Off by default.
     */
    val marksMoments: Boolean get() = false

    /** Whether Archery is switched on in the settings. */
    val practisesArchery: Boolean get() = settings.practisesArchery

    // usage statistics
    val usage: UsageReporter
    val questionnaire: QuestionnaireStore

    val contribution: ModelContribution

    /** The phone's motion sensor — null unless a container provides one. */
    val sensor: SensorFacade? get() = null

    /** The pairing link to show; by default one is never announced. */
    val pairingLink: StateFlow<PairingPayload?> get() = noPairingLink
    /**
     * Meant to clear the announced link once shown; the default does nothing.
     */
    fun pairingLinkTaken() = Unit
    /**
     * Goes straight to the settings store.
     */
    fun setUsageStats(on: Boolean) = settings.setUsageStats(on)

    // localisation
    val languageChoice: StateFlow<String>
    /**
     * Null is accepted as well as a language code.
     */
    fun chooseLanguage(code: String?)
    fun mainScreenAppeared()
    /** Pairs with [mainScreenAppeared], when the main screen leaves the composition. */
    fun mainScreenDisappeared()
    /** Frees what the container holds, once the screen that owns it is gone. */
    fun release()

    /** Called once a take's overlay layers have been drawn; a no-op by default. */
    fun layersDrawn(overlays: ClipOverlays) = Unit
}

/** A [AppContainerApi.pairingLink] that never announces one. */
internal val noPairingLink: StateFlow<PairingPayload?> = MutableStateFlow(null)
