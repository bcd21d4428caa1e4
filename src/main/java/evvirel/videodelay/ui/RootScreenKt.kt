@file:JvmName("RootScreenKt")

package evvirel.videodelay.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.EffectsKt
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import evvirel.videodelay.application.SensorFacade
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.CameraPermission
import evvirel.videodelay.domain.SessionState
import kotlin.reflect.KFunction
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope

@Composable
@ComposableTarget(applier = "androidx.compose.ui.UiComposable")
private fun RootScreenContentLambda78(
    platform: PlatformUi,
    container: AppContainerApi,
    controlsVisible: Boolean,
    archer: Boolean,
    isSensor: Boolean,
    sensor: SensorFacade?,
    stateDelegate: State<SessionState>,
    videoRectDelegate: MutableState<Rect?>,
    gridDelegate: State<AtomicGrid>,
    isEditingGuidesDelegate: MutableState<Boolean>,
    selectedGuideDelegate: MutableState<Uuid?>,
    announcementDelegate: State<Announcement?>,
    recordingStartedAtDelegate: MutableState<Long?>,
    showControlsDelegate: MutableState<Boolean>,
    revealsDelegate: MutableIntState,
    laterDelegate: MutableState<Boolean>,
    showsSettingsDelegate: MutableState<Boolean>,
    showsGalleryDelegate: MutableState<Boolean>,
    showsFailureDetailDelegate: MutableState<Boolean>,
    showsAutoRecordDelegate: MutableState<Boolean>,
    statsDelegate: State<Stats?>,
    showsStatsDelegate: MutableState<Boolean>,
    showsConnectDelegate: MutableState<String?>,
    showsConsoleIntroDelegate: MutableState<Boolean>,
    asksForRatingDelegate: MutableState<Boolean>,
    boxWithConstraints: BoxWithConstraintsScope,
    composer: Composer,
    changed: Int,
) {
    ComposerKt.sourceInformation(
        composer,
        "C286@14924L37,286@14897L64,293@15232L72,310@15941L8,311@15978L158,315@16162L14,316@16205L24,317@16257L23,318@16314L29,319@16374L26,300@15506L1286:RootScreen.kt#wngo7j",
    )
    var dirty = changed
    // If the caller has not already settled whether boxWithConstraints changed, compare it here. A
    // change records 4 and no change records 2, and the skip test below reads these bits.
    if ((changed and 6) == 0) {
        dirty = dirty or if (composer.changed(boxWithConstraints)) 4 else 2
    }
    // Skipped only when the masked bits equal 18, meaning the scope reports its input unchanged
    // and nothing forces a rerun. Bit 1 being set always forces execution.
    if (composer.shouldExecute((dirty and 19) != 18, dirty and 1)) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -1485984320,
                dirty,
                -1,
                "evvirel.videodelay.ui.RootScreenContent.<anonymous> (RootScreen.kt:276)",
            )
        }
        // Strictly greater, so a square box counts as landscape.
        val portrait = boxWithConstraints.maxHeight > boxWithConstraints.maxWidth
        val hostsVideo =
            RootScreenRules.hostsVideo(RootScreenContentLambda0(stateDelegate))
        ComposerKt.sourceInformationMarkerStart(composer, -2101767867, "CC(remember):RootScreen.kt#9igjgp")
        val cacheComposer = composer
        // The effect block is rebuilt only when hostsVideo flips. If it were rebuilt every pass,
        // it would capture stale values for the effect key.
        val invalid = cacheComposer.changed(hostsVideo)
        val cacheSlot = 0
        val cached = cacheComposer.rememberedValue()
        val slot = 0
        val o1: Any?
        if (invalid || cached == Composer.Empty) {
            val slot1 = 0
            val value =
                RootScreenVideoEffect(hostsVideo, videoRectDelegate) as Function2<CoroutineScope, kotlin.coroutines.Continuation<Unit>, Any?>
            cacheComposer.updateRememberedValue(value)
            o1 = value
        } else {
            o1 = cached
        }
        val obj = o1 as Function2<CoroutineScope, kotlin.coroutines.Continuation<Unit>, Any?>
        ComposerKt.sourceInformationMarkerEnd(composer)
        // Keyed on hostsVideo, so the effect is cancelled and relaunched each time the surface
        // appears or disappears. The block is remembered under the same key, so it always sees the
        // current hostsVideo.
        EffectsKt.LaunchedEffect(hostsVideo, obj, composer, 0)
        if (hostsVideo) {
            // Each branch of this if/else opens its own replace group, including the empty one.
            // This keeps remembered values in one branch from being reused by another. Removing an
            // empty group would shift the slots that follow.
            composer.startReplaceGroup(-730231350)
            ComposerKt.sourceInformation(composer, "288@15046L18,288@15009L55")
            val modifier4 = Modifier.fillMaxSize()
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2101763982,
                "CC(remember):RootScreen.kt#9igjgp",
            )
            val cacheComposer2 = composer
            val invalid2 = false
            val cacheSlot2 = 0
            val cached2 = cacheComposer2.rememberedValue()
            val slot3 = 0
            // With no invalidation key, the callback is created on first composition and kept. It
            // captures the MutableState, not its value, so later calls still write the current
            // state.
            val cached3 = if (cached2 == Composer.Empty) {
                val slot4 = 0
                val value: (Rect) -> Unit = { rect -> RootScreenContentLambda78_1_0(videoRectDelegate, rect) }
                cacheComposer2.updateRememberedValue(value)
                value
            } else {
                cached2
            }
            ComposerKt.sourceInformationMarkerEnd(composer)
            platform.VideoSurface(modifier4, cached3 as Function1<Rect, Unit>, composer, 6 or 48)
            composer.endReplaceGroup()
        } else if (RootScreenContentLambda0(stateDelegate).permission != CameraPermission.granted) {
            composer.startReplaceGroup(-730088378)
            ComposerKt.sourceInformation(composer, "290@15144L68")
            val cameraPermission =
                RootScreenContentLambda0(stateDelegate).permission
            val boxWithConstraintsScope2 = boxWithConstraints
            val alignment = Alignment.Center
            val modifier3 = Modifier
            val slot2 = 0
            PermissionPromptKt.PermissionPrompt(
                cameraPermission,
                with(boxWithConstraintsScope2) { modifier3.align(alignment) },
                composer,
                0,
                0,
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-729999966)
            composer.endReplaceGroup()
        }
        // Emitted after the video or prompt, so within this box the overlays paint on top of them.
        DrawnOverlays(
            container.overlays,
            RootScreenContentLambda2(gridDelegate).isOn,
            RootScreenContentLambda10(isEditingGuidesDelegate),
            RootScreenContentLambda16(videoRectDelegate),
            composer,
            0,
        )
        // Read once and reused by both the editor layer and the palette, so both work from the
        // same rect in this pass.
        val video = RootScreenContentLambda16(videoRectDelegate)
        // The editor needs a known video rect. Until the surface reports one, editing shows no
        // editor layer.
        if (RootScreenContentLambda10(isEditingGuidesDelegate) && video != null) {
            composer.startReplaceGroup(-729839634)
            ComposerKt.sourceInformation(composer, "297@15463L22,297@15394L92")
            val overlays = container.overlays
            val selected = RootScreenContentLambda13(selectedGuideDelegate)
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2101750634,
                "CC(remember):RootScreen.kt#9igjgp",
            )
            val cacheComposer3 = composer
            val invalid3 = false
            val cacheSlot3 = 0
            val cached4 = cacheComposer3.rememberedValue()
            val slot5 = 0
            val cached5 = if (cached4 == Composer.Empty) {
                val slot6 = 0
                val value: (Uuid) -> Unit = { guide -> RootScreenContentLambda78_2_0(selectedGuideDelegate, guide) }
                cacheComposer3.updateRememberedValue(value)
                value
            } else {
                cached4
            }
            ComposerKt.sourceInformationMarkerEnd(composer)
            GuideEditorLayer(
                overlays,
                video,
                selected,
                cached5 as Function1<Uuid, Unit>,
                composer,
                3072,
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-729728158)
            composer.endReplaceGroup()
        }
        // These values are snapshots for the current pass. A state change recomposes this scope
        // and reads them again.
        val containerApi = container
        val sessionState = RootScreenContentLambda0(stateDelegate)
        val announcement1 = RootScreenContentLambda1(announcementDelegate)
        val stacksFormatPill =
            RootScreenRules.stacksFormatPill(portrait, boxWithConstraints.maxWidth)
        val controlsVisible1 = controlsVisible
        val gridOn = RootScreenContentLambda2(gridDelegate).isOn
        val editingGuides = RootScreenContentLambda10(isEditingGuidesDelegate)
        val recordingStartedAt = RootScreenContentLambda54(recordingStartedAtDelegate)
        // Callbacks for the control layer are remembered so it gets stable instances.
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -2101735352,
            "CC(remember):RootScreen.kt#9igjgp",
        )
        val cacheComposer4 = composer
        val invalid4 = false
        val cacheSlot4 = 0
        val cached6 = cacheComposer4.rememberedValue()
        val slot7 = 0
        // Created once and kept for the composition's lifetime. It holds both the show flag and
        // the reveal counter delegates.
        val o2 = if (cached6 == Composer.Empty) {
            val showControlsDelegate1 = showControlsDelegate
            val revealsDelegate1 = revealsDelegate
            val value =
                ShowControlsRef(showControlsDelegate1, revealsDelegate1) as KFunction<*>
            cacheComposer4.updateRememberedValue(value)
            value
        } else {
            cached6
        }
        val showControls = o2 as KFunction<*>
        ComposerKt.sourceInformationMarkerEnd(composer)
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -2101734018,
            "CC(remember):RootScreen.kt#9igjgp",
        )
        val cacheComposer5 = composer
        // Rebuilt when a different container instance arrives, so the callback never acts on a
        // previous container.
        val invalid5 = cacheComposer5.changedInstance(container)
        val cacheSlot5 = 0
        val cached7 = cacheComposer5.rememberedValue()
        val slot8 = 0
        val o3 = if (invalid5 || cached7 == Composer.Empty) {
            val containerApi1 = container
            val isEditingGuidesDelegate1 = isEditingGuidesDelegate
            val selectedGuideDelegate1 = selectedGuideDelegate
            val value: () -> Unit = {
                RootScreenContentLambda78_4_0(containerApi1, isEditingGuidesDelegate1, selectedGuideDelegate1)
            }
            cacheComposer5.updateRememberedValue(value)
            value
        } else {
            cached7
        }
        ComposerKt.sourceInformationMarkerEnd(composer)
        val guidesAction = o3 as () -> Unit
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -2101728274,
            "CC(remember):RootScreen.kt#9igjgp",
        )
        val cacheComposer6 = composer
        val invalid6 = false
        val cacheSlot6 = 0
        val cached8 = cacheComposer6.rememberedValue()
        val slot9 = 0
        // Kept for the composition's lifetime. Each call writes through laterDelegate.
        val function1 = if (cached8 == Composer.Empty) {
            val laterDelegate1 = laterDelegate
            val value: (String) -> Unit = { text -> RootScreenContentLambda78_5_0(laterDelegate1, text) }
            cacheComposer6.updateRememberedValue(value)
            value
        } else {
            cached8
        }
        ComposerKt.sourceInformationMarkerEnd(composer)
        val laterAction = function1 as (String) -> Unit
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -2101726888,
            "CC(remember):RootScreen.kt#9igjgp",
        )
        val cacheComposer7 = composer
        val invalid7 = false
        val cacheSlot7 = 0
        val cached9 = cacheComposer7.rememberedValue()
        val slot10 = 0
        // The settings, gallery, failure-detail and auto-record openers below follow one pattern.
        // Each is remembered once and only sets its flag to true; closing is handled elsewhere.
        val function2 = if (cached9 == Composer.Empty) {
            val showsSettingsDelegate1 = showsSettingsDelegate
            val value: () -> Unit = { RootScreenContentLambda29(showsSettingsDelegate1, true) }
            cacheComposer7.updateRememberedValue(value)
            value
        } else {
            cached9
        }
        ComposerKt.sourceInformationMarkerEnd(composer)
        val openSettings = function2 as () -> Unit
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -2101725225,
            "CC(remember):RootScreen.kt#9igjgp",
        )
        val cacheComposer8 = composer
        val invalid8 = false
        val cacheSlot8 = 0
        val cached10 = cacheComposer8.rememberedValue()
        val slot11 = 0
        val function3 = if (cached10 == Composer.Empty) {
            val showsGalleryDelegate1 = showsGalleryDelegate
            val value: () -> Unit = { RootScreenContentLambda26(showsGalleryDelegate1, true) }
            cacheComposer8.updateRememberedValue(value)
            value
        } else {
            cached10
        }
        ComposerKt.sourceInformationMarkerEnd(composer)
        val openGallery = function3 as () -> Unit
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -2101723395,
            "CC(remember):RootScreen.kt#9igjgp",
        )
        val cacheComposer9 = composer
        val invalid9 = false
        val cacheSlot9 = 0
        val cached11 = cacheComposer9.rememberedValue()
        val slot12 = 0
        val function4 = if (cached11 == Composer.Empty) {
            val showsFailureDetailDelegate1 = showsFailureDetailDelegate
            val value: () -> Unit = { RootScreenContentLambda20(showsFailureDetailDelegate1, true) }
            cacheComposer9.updateRememberedValue(value)
            value
        } else {
            cached11
        }
        ComposerKt.sourceInformationMarkerEnd(composer)
        val openFailureDetail = function4 as () -> Unit
        ComposerKt.sourceInformationMarkerStart(
            composer,
            -2101721478,
            "CC(remember):RootScreen.kt#9igjgp",
        )
        val cacheComposer10 = composer
        val invalid10 = false
        val cacheSlot10 = 0
        val cached12 = cacheComposer10.rememberedValue()
        val slot13 = 0
        val function5 = if (cached12 == Composer.Empty) {
            val showsAutoRecordDelegate1 = showsAutoRecordDelegate
            val value: () -> Unit = { RootScreenContentLambda33(showsAutoRecordDelegate1, true) }
            cacheComposer10.updateRememberedValue(value)
            value
        } else {
            cached12
        }
        ComposerKt.sourceInformationMarkerEnd(composer)
        val openAutoRecord = function5 as () -> Unit
        val openStats: (() -> Unit)?
        if (RootScreenRules.showsStatsButton(
                archer,
                RootScreenContentLambda40(statsDelegate) != null,
            )
        ) {
            composer.startReplaceGroup(-728743443)
            ComposerKt.sourceInformation(composer, "321@16505L21")
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2101717291,
                "CC(remember):RootScreen.kt#9igjgp",
            )
            val cacheComposer11 = composer
            val invalid11 = false
            val cacheSlot11 = 0
            val cached13 = cacheComposer11.rememberedValue()
            val slot14 = 0
            // The remember sits inside this branch's group. When the branch is left, the
            // remembered value is dropped, and it is created again on return.
            val statsAction = if (cached13 == Composer.Empty) {
                val showsStatsDelegate1 = showsStatsDelegate
                val value: () -> Unit = { RootScreenContentLambda36(showsStatsDelegate1, true) }
                cacheComposer11.updateRememberedValue(value)
                value
            } else {
                cached13
            }
            openStats = statsAction as (() -> Unit)?
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-728685442)
            composer.endReplaceGroup()
            openStats = null
        }
        val connect: (() -> Unit)?
        if (sensor != null) {
            composer.startReplaceGroup(-728570091)
            ComposerKt.sourceInformation(composer, "326@16663L13")
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2101712243,
                "CC(remember):RootScreen.kt#9igjgp",
            )
            val cacheComposer12 = composer
            // Keyed on the container because ConnectRef captures it.
            val invalid12 = cacheComposer12.changedInstance(container)
            val cacheSlot12 = 0
            val cached14 = cacheComposer12.rememberedValue()
            val slot15 = 0
            var obj1 = if (invalid12 || cached14 == Composer.Empty) {
                val containerApi2 = container
                val showsConnectDelegate1 = showsConnectDelegate
                val showsConsoleIntroDelegate1 = showsConsoleIntroDelegate
                val value = ConnectRef(
                    containerApi2,
                    showsConnectDelegate1,
                    showsConsoleIntroDelegate1,
                ) as KFunction<*>
                cacheComposer12.updateRememberedValue(value)
                value
            } else {
                cached14
            }
            ComposerKt.sourceInformationMarkerEnd(composer)
            connect = obj1 as (() -> Unit)?
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-728551523)
            composer.endReplaceGroup()
            connect = null
        }
        val askForRating: (() -> Unit)?
        if (platform.rateApp != null) {
            composer.startReplaceGroup(-728490266)
            ComposerKt.sourceInformation(composer, "327@16745L24")
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2101709608,
                "CC(remember):RootScreen.kt#9igjgp",
            )
            val cacheComposer13 = composer
            val invalid13 = false
            val cacheSlot13 = 0
            val cached15 = cacheComposer13.rememberedValue()
            val slot16 = 0
            val ratingAction = if (cached15 == Composer.Empty) {
                val asksForRatingDelegate1 = asksForRatingDelegate
                val value: () -> Unit = { RootScreenContentLambda39(asksForRatingDelegate1, true) }
                cacheComposer13.updateRememberedValue(value)
                value
            } else {
                cached15
            }
            askForRating = ratingAction as (() -> Unit)?
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-728457283)
            composer.endReplaceGroup()
            askForRating = null
        }
        // The control layer receives stable callback instances, so changes to the flags alone do
        // not hand it new lambdas.
        ControlLayer(
            containerApi,
            sessionState,
            announcement1,
            portrait,
            stacksFormatPill,
            controlsVisible1,
            gridOn,
            editingGuides,
            recordingStartedAt,
            showControls as () -> Unit,
            guidesAction,
            laterAction,
            openSettings,
            openGallery,
            openFailureDetail,
            openAutoRecord,
            openStats,
            isSensor,
            connect,
            askForRating,
            composer,
            805306368,
            224688,
        )
        // Shown after the control layer so the palette paints over it. It needs editing on, a
        // selected guide and a known video rect.
        val guide = RootScreenContentLambda13(selectedGuideDelegate)
        if (RootScreenContentLambda10(isEditingGuidesDelegate) && guide != null && video != null) {
            composer.startReplaceGroup(-728174190)
            ComposerKt.sourceInformation(composer, "335@17136L24,335@17073L88")
            val overlays1 = container.overlays
            val uuid = guide
            val rect1 = video
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2101697096,
                "CC(remember):RootScreen.kt#9igjgp",
            )
            val cacheComposer14 = composer
            val invalid14 = false
            val cacheSlot14 = 0
            val cached16 = cacheComposer14.rememberedValue()
            val slot17 = 0
            val function10 = if (cached16 == Composer.Empty) {
                val selectedGuideDelegate2 = selectedGuideDelegate
                // Dismissing the palette only clears the selection. Editing mode stays on.
                val value: () -> Unit = { RootScreenContentLambda14(selectedGuideDelegate2, null) }
                cacheComposer14.updateRememberedValue(value)
                value
            } else {
                cached16
            }
            ComposerKt.sourceInformationMarkerEnd(composer)
            SelectedGuidePalette(
                overlays1,
                uuid,
                rect1,
                function10 as () -> Unit,
                composer,
                3072,
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-728066558)
            composer.endReplaceGroup()
        }
        // Pairs with the traceEventStart above. Both check the same flag, so a trace section is
        // never left open.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    } else {
        // When skipped, the previous output of this scope is kept unchanged.
        composer.skipToGroupEnd()
    }
}
