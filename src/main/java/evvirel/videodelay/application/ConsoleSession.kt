package evvirel.videodelay.application

import evvirel.videodelay.domain.ConsoleAnnouncement
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsolePhase
import evvirel.videodelay.domain.ConsoleSetup
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.EmplacementLink
import evvirel.videodelay.domain.Emplacements
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.LinkHealth
import evvirel.videodelay.domain.LocalCamera
import evvirel.videodelay.domain.LocalCameraId
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.Peer
import evvirel.videodelay.domain.RefusalCode
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.awt.image.BufferedImage
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The console: its session, pairing, the emplacements that local [cameras] and joining devices
 * fill, the layout, and each emplacement's frames, kept as long as the global delay needs them.
 * Devices join through [link], which calls [admit], [frame], [linkChanged] and [release].
 */
@OptIn(ExperimentalUuidApi::class)
class ConsoleSession(
    /** The cameras of this machine, each with the device that films. */
    private val cameras: List<Pair<LocalCamera, CameraDevice>>,
    /** The name the console is announced under; the pairing payload carries it. */
    val service: String,
    /** The link that takes joining devices; null leaves the console to its local cameras. */
    private val link: ConsoleLink? = null,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    /** Nanoseconds; frames are stamped with it as they arrive. */
    private val clock: () -> Long = System::nanoTime,
    private val random: Random = Random.Default,
) : ConsoleFacade {
    /** Where joining devices reach the console; null while not discoverable or no link listens. */
    @Volatile private var address: InetSocketAddress? = link?.listen(true)

    /**
     * Starts discoverable, matching the listen(true) above, with a fresh code and every
     * emplacement free.
     */
    private val mutableState = MutableStateFlow(
        ConsoleState(
            phase = ConsolePhase.waiting,
            globalDelay = DEFAULT_DELAY,
            setup = ConsoleSetup(),
            emplacements = Emplacements(EmplacementID.allCases.associateWith { Emplacement() }),
            layout = ConsoleLayout.full,
            cameras = cameras.map { it.first },
            isDiscoverable = true,
            code = newCode(null),
        )
    )
    override val stateFlow: StateFlow<ConsoleState> = mutableState.asStateFlow()

    private val announcement = MutableStateFlow<ConsoleAnnouncement?>(null)
    override val announcementFlow: StateFlow<ConsoleAnnouncement?> = announcement.asStateFlow()

    /**
     * Every emplacement has its frames and picture from the start, so getValue never fails.
     */
    private val frames = EmplacementID.allCases.associateWith { Frames() }
    private val pictures = EmplacementID.allCases.associateWith { MutableStateFlow<BufferedImage?>(null) }

    /** The emplacement each shown local camera fills. */
    private val cameraSlots = ConcurrentHashMap<LocalCameraId, EmplacementID>()

    /** The layout a focus returns to. */
    @Volatile private var overview: ConsoleLayout = ConsoleLayout.full

    /**
     * The picture [emplacement] shows: before the session starts its newest frame, once it runs
     * the frame of its delay ago. It changes as frames arrive.
     */
    fun picture(emplacement: EmplacementID): StateFlow<BufferedImage?> = pictures.getValue(emplacement)

    /**
     * Hides every shown camera and stops taking joining devices, so nothing keeps filming or
     * listening after the screen is gone.
     */
    override fun disappeared() {
        state.chosenCameras.forEach { setCamera(it, false) }
        setDiscoverable(false)
    }

    /**
     * Without a connected device the state stays as it was.
     */
    override fun start() = change { if (it.connectedCount > 0L) it.copy(setup = ConsoleSetup(hasStarted = true)) else it }

    /**
     * A fresh setup clears hasStarted, so the phase drops back to ready or waiting.
     */
    override fun endSession() = change { it.copy(setup = ConsoleSetup()) }

    override fun choose(layout: ConsoleLayout) = change { it.copy(layout = layout, proposal = null) }

    override fun focus(emplacement: EmplacementID?) {
        // Remembered only when not already focused, so moving the focus from one emplacement to
        // another still returns to the first overview.
        if (state.layout !is ConsoleLayout.focus) overview = state.layout
        change {
            when {
                emplacement != null -> it.copy(layout = ConsoleLayout.focus(emplacement))
                // Leaving the focus when none is set changes nothing.
                it.layout !is ConsoleLayout.focus -> it
                // The layout before the focus, unless the devices changed so that it no longer fits.
                else -> it.copy(layout = overview.takeIf { o -> o in ConsoleLayout.catalogue(it) } ?: ConsoleLayout.wanted(it))
            }
        }
    }

    /**
     * [change] clears the featured emplacement again once its device leaves.
     */
    override fun feature(emplacement: EmplacementID) = change { it.copy(featured = emplacement) }

    override fun acceptProposal() = change { s -> s.proposal?.let { s.copy(layout = it, proposal = null) } ?: s }

    override fun dismissProposal() = change { it.copy(proposal = null) }

    override fun disconnect(emplacement: EmplacementID) {
        // A local camera is hidden rather than dropped, which also stops its device.
        val camera = cameraSlots.entries.firstOrNull { it.value == emplacement }?.key
        if (camera != null) return setCamera(camera, false)
        // The link is dropped before the emplacement is freed.
        link?.drop(emplacement)
        release(emplacement)
    }

    override fun setCamera(camera: LocalCameraId, shown: Boolean) {
        // An unknown camera is ignored.
        val (local, device) = cameras.firstOrNull { it.first.id == camera } ?: return
        if (!shown) {
            // Hiding a camera that is not shown does nothing.
            val emplacement = cameraSlots.remove(camera) ?: return
            device.stop()
            change { it.with(emplacement, Emplacement()).copy(chosenCameras = it.chosenCameras - camera) }
            clearFrames(emplacement)
            return
        }
        // Already shown, or the state does not allow this camera.
        if (camera in state.chosenCameras || !state.canShow(camera)) return
        // Picked inside the transform, against the state the update is applied to. When no
        // emplacement is free the state is unchanged.
        var slot: EmplacementID? = null
        change {
            slot = free(it) ?: return@change it
            val peer = Peer(local.name, DeviceKind.camera, isLocalCamera = true)
            it.with(slot!!, Emplacement(local.name, EmplacementLink.handshaking(peer))).copy(chosenCameras = it.chosenCameras + camera)
        }
        val emplacement = slot ?: return
        // Recorded before the device starts, so the frame callback's check passes from the first
        // frame.
        cameraSlots[camera] = emplacement
        try {
            // Frames still on their way after the camera was hidden are dropped.
            device.start(CAMERA_WIDTH, CAMERA_HEIGHT, CAMERA_FPS) { if (cameraSlots[camera] == emplacement) frame(emplacement, it) }
        } catch (_: Exception) {
            // Hiding stops the device and frees the emplacement before the failure is announced.
            setCamera(camera, false)
            announce(ConsoleAnnouncement.cameraUnavailable(emplacement))
        }
    }

    override fun setDiscoverable(on: Boolean) {
        // Avoids listening twice or stopping a link that is not listening.
        if (on == state.isDiscoverable) return
        // The address is set before the state, so the new state's payload already carries it.
        address = link?.listen(on)
        change { it.copy(isDiscoverable = on) }
    }

    override val pairingPayload: PairingPayload?
        get() {
            // Read once, so the check and the code come from the same state.
            val state = state
            val address = address?.takeIf { state.isDiscoverable } ?: return null
            return PairingPayload(state.code, service, address.hostString, address.port)
        }

    /**
     * [newCode] never returns the old code, so a regeneration always changes it.
     */
    override fun regenerateCode() {
        change { it.copy(code = newCode(it.code)) }
        announce(ConsoleAnnouncement.codeRegenerated)
    }

    override fun setDelay(delay: TickSpan) =
        change { it.copy(globalDelay = delay.coerceIn(SessionState.minimumDelay, SessionState.maximumDelay)) }

    override fun clearGuides(emplacement: EmplacementID) = edit(emplacement) { copy(guides = GuideSet()) }

    override fun toggleGrid(emplacement: EmplacementID) = edit(emplacement) { copy(grid = grid.copy(isOn = !grid.isOn)) }

    override fun setGridDensity(density: GridSpec.Density, emplacement: EmplacementID) =
        edit(emplacement) { copy(grid = grid.copy(density = density)) }

    override fun setGridOpacity(opacity: Double, emplacement: EmplacementID) =
        edit(emplacement) { copy(grid = grid.copy(opacity = opacity)) }

    /**
     * A full guide set is left as it is.
     */
    override fun addGuide(guide: Guide, emplacement: EmplacementID) =
        edit(emplacement) { if (guides.isFull) this else copy(guides = GuideSet(guides.guides + guide)) }

    override fun moveGuide(guide: Uuid, a: NormalizedPoint, b: NormalizedPoint, emplacement: EmplacementID) =
        editGuide(guide, emplacement) { copy(a = a, b = b) }

    override fun setGuideColor(guide: Uuid, colorIndex: Long, emplacement: EmplacementID) =
        editGuide(guide, emplacement) { copy(colorIndex = colorIndex) }

    override fun removeGuide(guide: Uuid, emplacement: EmplacementID) =
        edit(emplacement) { copy(guides = GuideSet(guides.guides.filter { it.id != guide })) }

    /**
     * A device asks to join with [code]: it gets the first free emplacement, handshaking until its
     * first frame, or is refused while the console is hidden, for a wrong code, or when full.
     */
    fun admit(peer: Peer, code: PairingCode): Admission {
        // Each run of the transform overwrites this, so it answers for the state that was
        // committed.
        var answer: Admission = Admission.refused(RefusalCode.full)
        change {
            val slot = free(it)
            answer = when {
                // Checked in this order. A wrong code while hidden reports busy, and a wrong code
                // on a full console reports auth.
                !it.isDiscoverable -> Admission.refused(RefusalCode.busy)
                code != it.code -> Admission.refused(RefusalCode.auth)
                slot == null -> Admission.refused(RefusalCode.full)
                else -> Admission.admitted(slot)
            }
            (answer as? Admission.admitted)?.let { a -> it.with(a.emplacement, Emplacement(peer.name, EmplacementLink.handshaking(peer))) } ?: it
        }
        // Wrong codes are refused without an announcement.
        when ((answer as? Admission.refused)?.code) {
            RefusalCode.busy -> announce(ConsoleAnnouncement.pairingLocked)
            RefusalCode.full -> announce(ConsoleAnnouncement.emplacementsFull)
            else -> Unit
        }
        return answer
    }

    /** A frame of the device at [emplacement]; its link turns live. */
    fun frame(emplacement: EmplacementID, image: BufferedImage) = frame(emplacement) { image }

    /**
     * A frame of the device at [emplacement], which [image] decodes (null when it cannot) only
     * once it is shown; its link turns live once a picture shows.
     */
    fun frame(emplacement: EmplacementID, image: () -> BufferedImage?) {
        val state = state
        val link = state.emplacements[emplacement].link
        // Frames for an emplacement no device fills are dropped.
        val peer = link.peer ?: return
        // Before the session starts, behind is 0, so the newest frame shows.
        val behind = if (state.setup.hasStarted) state.delay(emplacement).nanos else 0L
        // Frames are kept for a second beyond the global delay. With 2 s they are kept for 3 s.
        frames.getValue(emplacement).add(clock(), image, state.globalDelay.nanos + KEPT_EXTRA, behind, pictures.getValue(emplacement))
        // The link stays handshaking until a frame has decoded into a picture.
        if (pictures.getValue(emplacement).value == null) return
        // Only when not live yet, so each frame does not issue a new state.
        if (link !is EmplacementLink.live) linkChanged(emplacement, EmplacementLink.live(peer))
    }

    /** The link of the device at [emplacement] turned [link] (silent, lost, …) and does as [health] says. */
    fun linkChanged(
        emplacement: EmplacementID,
        link: EmplacementLink,
        health: LinkHealth = state.emplacements[emplacement].health,
    ) = change { s ->
        if (s.emplacements[emplacement].link.isOccupied) s.with(emplacement, s.emplacements[emplacement].copy(link = link, health = health)) else s
    }

    /** The device at [emplacement] left; its emplacement is free again. */
    fun release(emplacement: EmplacementID) {
        // The state frees the emplacement before its frames and picture are cleared.
        change { it.with(emplacement, Emplacement()) }
        clearFrames(emplacement)
    }

    /** Shows [announcement] for a few seconds. */
    fun announce(announcement: ConsoleAnnouncement) {
        this.announcement.value = announcement
        scope.launch {
            delay(ANNOUNCED_MILLIS)
            // Clears only its own announcement; a newer one keeps its full time.
            this@ConsoleSession.announcement.compareAndSet(announcement, null)
        }
    }

    /** Applies [transform], then the phase and, when the number of devices changed, the layout. */
    private fun change(transform: (ConsoleState) -> ConsoleState) = mutableState.update { old ->
        var new = transform(old)
        // The layout is revisited only when the number of connected devices changes.
        if (new.connectedCount != old.connectedCount) {
            val wanted = ConsoleLayout.wanted(new)
            // The focused emplacement's device has left.
            val lost = (new.layout as? ConsoleLayout.focus)?.let { !new.emplacements[it.emplacement].link.isOccupied } == true
            // The featured emplacement is kept only while a device fills it.
            val featured = new.featured?.takeIf { new.emplacements[it].link.isOccupied }
            new = when {
                // With one device or none, or the focused one gone, there is nothing to propose.
                new.connectedCount <= 1L || lost -> new.copy(layout = wanted, proposal = null, featured = featured)
                // The layout already fits, so there is nothing to propose.
                new.layout == wanted -> new.copy(proposal = null, featured = featured)
                else -> new.copy(proposal = wanted, featured = featured)
            }
        }
        // Derived on every change. Once started, the phase stays running even with no device.
        val phase = when {
            new.setup.hasStarted -> ConsolePhase.running
            new.connectedCount > 0L -> ConsolePhase.ready
            else -> ConsolePhase.waiting
        }
        new.copy(phase = phase)
    }

    private fun edit(emplacement: EmplacementID, transform: Emplacement.() -> Emplacement) =
        change { it.with(emplacement, it.emplacements[emplacement].transform()) }

    private fun editGuide(guide: Uuid, emplacement: EmplacementID, transform: Guide.() -> Guide) =
        edit(emplacement) { copy(guides = GuideSet(guides.guides.map { if (it.id == guide) it.transform() else it })) }

    private fun clearFrames(emplacement: EmplacementID) = frames.getValue(emplacement).clear(pictures.getValue(emplacement))

    /** A four-digit code other than [old]. */
    private fun newCode(old: PairingCode?): PairingCode {
        // When there is no old code the first draw returns. Otherwise a draw repeats only when it
        // equals the old code, 1 in 10,000.
        while (true) {
            // Pads to four digits in 0000–9999, so 7 becomes 0007.
            val code = PairingCode("%04d".format(random.nextInt(10_000)))!!
            if (code != old) return code
        }
    }

    /**
     * The first free emplacement in allCases order.
     */
    private fun free(state: ConsoleState): EmplacementID? =
        EmplacementID.allCases.firstOrNull { !state.emplacements[it].link.isOccupied }

    private fun ConsoleState.with(id: EmplacementID, emplacement: Emplacement) =
        copy(emplacements = Emplacements(emplacements.byId + (id to emplacement)))

    /**
     * The per-tick factor is taken in whole nanoseconds before multiplying by ticks.
     */
    private val TickSpan.nanos: Long
        get() = ticks * (1_000_000_000L / TickSpan.PER_SECOND)

    /** One emplacement's frames, oldest first, stamped with their arrival, each as it decodes. */
    private class Frames {
        // Arrival time in nanoseconds, with a decode that runs only when the frame comes due.
        private val frames = ArrayDeque<Pair<Long, () -> BufferedImage?>>()

        /** The frame shown, decoded once; a frame that does not decode leaves the picture as it was. */
        private var shown: (() -> BufferedImage?)? = null

        /**
         * Keeps [image] that arrived [at] for [kept] nanoseconds, and shows in [picture] the newest
         * frame at least [behind] old.
         */
        @Synchronized
        fun add(at: Long, image: () -> BufferedImage?, kept: Long, behind: Long, picture: MutableStateFlow<BufferedImage?>) {
            // With kept 3 s and a frame at 10 s, frames are dropped while the second oldest
            // arrived at or before 7 s.
            frames.addLast(at to image)
            // The newest frame older than the kept span stays: it is still the one due then.
            while (frames.size > 1 && frames[1].first <= at - kept) frames.removeFirst()
            // Until the frames reach back far enough, the oldest holds.
            val due = (frames.lastOrNull { it.first <= at - behind } ?: frames.first()).second
            // Compared by identity, so each frame decodes at most once. A frame that fails to
            // decode still counts as shown and is not retried.
            if (due !== shown) due().also { shown = due }?.let { picture.value = it }
        }

        @Synchronized
        fun clear(picture: MutableStateFlow<BufferedImage?>) {
            frames.clear()
            // Reset so the next frame added decodes even if the same lambda comes again.
            shown = null
            picture.value = null
        }
    }

    private companion object {
        /**
         * The global delay until [setDelay] changes it.
         */
        val DEFAULT_DELAY = TickSpan.seconds(2L)

        /** How much longer than the delay frames are kept. */
        const val KEPT_EXTRA = 1_000_000_000L
        /**
         * How long [announce] shows an announcement.
         */
        const val ANNOUNCED_MILLIS = 4_000L

        /** What a local camera films for the wall. */
        const val CAMERA_WIDTH = 640
        /**
         * Each local camera films 640×360 at 15 frames per second.
         */
        const val CAMERA_HEIGHT = 360
        const val CAMERA_FPS = 15
    }
}
