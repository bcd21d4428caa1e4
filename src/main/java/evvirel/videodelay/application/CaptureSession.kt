package evvirel.videodelay.application

import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.Announcement
import evvirel.videodelay.domain.CameraFacing
import evvirel.videodelay.domain.CameraPermission
import evvirel.videodelay.domain.CaptureProfile
import evvirel.videodelay.domain.ClipFailure
import evvirel.videodelay.domain.ClipOverlays
import evvirel.videodelay.domain.FrameRate
import evvirel.videodelay.domain.Mode
import evvirel.videodelay.domain.PipelineFailure
import evvirel.videodelay.domain.PipelineSnapshot
import evvirel.videodelay.domain.PoseCounters
import evvirel.videodelay.domain.Readiness
import evvirel.videodelay.domain.RecordSource
import evvirel.videodelay.domain.RecordingState
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewState
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.Rung
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TakeID
import evvirel.videodelay.domain.TakeOrigin
import evvirel.videodelay.domain.ThermalLevel
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.TruncationReason
import evvirel.videodelay.domain.VideoQuality
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.awt.image.BufferedImage
import java.io.File
import kotlin.math.floor
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The capture session: the camera of each facing in [cameras], a frame buffer that holds the longest delay, the
 * live and the delayed picture, takes recorded from either picture and kept in [gallery], auto-record, and the
 * review of a take. The delay, the formats and the camera permission are kept in `session.properties` of the
 * data [folder]. Commands publish their effect before they return; frames are handled on the camera's thread
 * and takes are written on [scope].
 */
@OptIn(ExperimentalUuidApi::class)
class CaptureSession(
    private val folder: File,
    private val cameras: Map<CameraFacing, CameraDevice>,
    private val prompt: PermissionPrompt,
    private val media: VideoMedia,
    override val gallery: FileTakeGallery,
    private val scope: CoroutineScope,
    /** The photo library's folder, where a reviewed clip is saved. */
    private val library: File = File(folder, "photos"),
    thermal: ThermalLevel = ThermalLevel.nominal,
    /** Looks at the live frames while auto-record can run; without one, auto-record starts no take. */
    private val detector: AthleteDetector? = null,
    /** Whether a take recorded by hand opens in review before it is kept. */
    private val reviewsTakes: Boolean = false,
    /** The bytes the frame buffer may hold; the longest delay follows from it. */
    private val bufferBudget: Long = 768L shl 20,
    /** Nanoseconds; frames are stamped with it as they arrive. */
    private val clock: () -> Long = System::nanoTime,
    /** The layers a reviewed clip is saved with, drawn into its frames; null saves it plain. */
    private val burning: () -> ClipOverlays? = { null },
) : CaptureFacade {
    private val stored = PropertiesFile(folder, "session.properties")
    private val lock = Any()
    private val cameraLock = Any()
    // Read once at construction: the rung, the critical notice and the arming rules never change
    // during a session.
    private val thermal = thermal
    private var viewRate = stored["viewRate"]?.let(FrameRate::valueOf) ?: FrameRate.fps30
    private var takeRate = stored["takeRate"]?.let(FrameRate::valueOf) ?: FrameRate.fps30
    // The back camera is preferred. An empty map throws here.
    private val facing = if (CameraFacing.back in cameras) CameraFacing.back else cameras.keys.first()

    // Derived at once, so the flags and profile agree with the stored settings from the first
    // state on.
    private val states = MutableStateFlow(
        derive(
            SessionState(
                permission = stored["permission"]?.let(CameraPermission::valueOf) ?: CameraPermission.undetermined,
                camera = facing,
                lenses = cameras.getValue(facing).lenses,
                takeQuality = stored["takeQuality"]?.let(VideoQuality::valueOf) ?: VideoQuality.hd1080,
                delayedQuality = stored["delayedQuality"]?.let(VideoQuality::valueOf) ?: VideoQuality.hd1080,
                requestedDelay = stored["delay"]?.let { TickSpan(it.toLong()) } ?: SessionState().requestedDelay,
            ),
        ),
    )
    override val stateFlow: StateFlow<SessionState> = states.asStateFlow()

    private val announcements = MutableStateFlow<Announcement?>(null)
    override val announcementFlow: StateFlow<Announcement?> = announcements.asStateFlow()

    private val picture = MutableStateFlow<BufferedImage?>(null)

    /** What the video surface draws: the live frame, or the delayed one in the delayed view; null while filling. */
    val pictureFlow: StateFlow<BufferedImage?> = picture.asStateFlow()

    private val live = MutableStateFlow<BufferedImage?>(null)

    /** The newest camera frame, whatever the view: what a console this device feeds is sent. */
    val liveFlow: StateFlow<BufferedImage?> = live.asStateFlow()

    // Written under lock but read from other threads without it.
    @Volatile
    override var settledDelay: TickSpan = state.requestedDelay
        private set

    // The pipeline, guarded by lock.
    private val buffer = ArrayDeque<Frame>()
    private var bufferedBytes = 0L
    // Raised by every camera change. Frames from an older camera carry a lower number and are
    // dropped.
    private var generation = 0
    // 30 fps until a camera starts: 33_333_333 ns.
    private var interval = 1_000_000_000L / 30
    private var cameraOn = false
    private var lastFrameAt = 0L
    private var take: Take? = null
    private var framesEncoded = 0L
    private var framesDropped = 0L
    private var resyncs = 0L
    private var athleteSeen = false
    // MIN_VALUE matches no frame, so the first delayed frame is always decoded.
    private var shownAt = Long.MIN_VALUE
    /** What a take waiting for its review shows once it is kept and the review closes. */
    private var waiting: RecordingState.saved? = null

    // The camera, guarded by cameraLock.
    private var filming: Pair<CameraFacing, CaptureProfile>? = null
    @Volatile
    private var device: CameraDevice? = null
    private var closed = false

    override fun setActivity(activity: Activity) {
        val ended = synchronized(lock) {
            // A take ends only when the activity really changes; choosing the same one again
            // leaves it running.
            val running = take?.takeIf { activity != state.activity }
            if (running != null) take = null
            publish { it.copy(activity = activity) }
            if (announcements.value == Announcement.recordUnavailableInLive) announcements.value = null
            running
        }
        ended?.let(::save)
        // The activity picks the quality and the rate, so the camera may restart.
        applyCamera()
    }

    /** Auto-record runs only in the delayed view; a running automatic take ends with the next frame once disarmed. */
    override fun armAutoRecord(armed: Boolean) = publish { it.copy(autoRecordArmed = armed) }

    override fun setZoom(zoom: Double) {
        publish { it.copy(zoom = it.lenses.clamp(zoom)) }
        cameras[state.camera]?.setZoom(state.zoom)
    }

    override fun switchCamera() {
        // From any facing but front this goes to front. Without a camera of that facing nothing
        // changes.
        val next = if (state.camera == CameraFacing.front) CameraFacing.back else CameraFacing.front
        val camera = cameras[next] ?: return
        // Zoom goes back to 1.0, clamped to the new lenses.
        publish { it.copy(camera = next, lenses = camera.lenses, zoom = camera.lenses.clamp(1.0)) }
        camera.setZoom(state.zoom)
        applyCamera()
    }

    override fun record() {
        val ended = synchronized(lock) {
            val s = state
            val running = take
            if (running == null) {
                when {
                    s.activity == Activity.framing -> announcements.value = Announcement.recordUnavailableInLive
                    // Refused silently while a result is still pending.
                    !s.canRecord || !s.recording.isIdleForResults -> Unit
                    // A delayed take needs a delayed frame to begin with.
                    s.activity == Activity.delayed && delayedFrame(s.requestedDelay) == null ->
                        announcements.value = Announcement.bufferStillFilling
                    else -> {
                        // The interval is taken now, so the take's length keeps the rate it
                        // started at.
                        take = Take(RecordSource.manual, s.activity == Activity.delayed, interval, device?.soundRate ?: 0)
                        publish { it.copy(recording = RecordingState.running, failureDetail = null) }
                    }
                }
                // This returns from record() itself, so nothing is saved.
                return
            }
            take = null
            running
        }
        save(ended)
    }

    override fun moveDelay(delay: TickSpan) =
        publish { it.copy(requestedDelay = delay.coerceIn(SessionState.minimumDelay, it.longestDelay)) }

    override fun commitDelay() = synchronized(lock) {
        // Kept in ticks. A tick is 1000 ns here, so 1_500_000 ticks is 1.5 s.
        settledDelay = state.requestedDelay
        stored["delay"] = settledDelay.ticks
        stored.save()
    }

    override fun setQuality(quality: VideoQuality) = changeFormat { it.copy(delayedQuality = quality) }

    override fun setRecordQuality(quality: VideoQuality) = changeFormat { it.copy(takeQuality = quality) }

    // The rates live outside the state, so the state passes through unchanged. [derive] picks the
    // new rate into the profile.
    override fun setFrameRate(rate: FrameRate) = changeFormat { viewRate = rate; it }

    override fun setRecordFrameRate(rate: FrameRate) = changeFormat { takeRate = rate; it }

    override fun acknowledgeClipResult() {
        publish {
            // A running, finishing or reviewed take is left as it is.
            val shown = it.recording is RecordingState.saved || it.recording is RecordingState.failed
            if (shown) it.copy(recording = RecordingState.idle, failureDetail = null) else it
        }
        announcements.value = null
    }

    override fun dismiss() = publish {
        it.copy(recording = if (it.recording is RecordingState.failed) RecordingState.idle else it.recording, failureDetail = null)
    }

    override fun review(subject: ReviewSubject) = publish { it.copy(recording = RecordingState.reviewing(subject)) }

    /**
     * Closes the review; a take waiting for its review and an imported video are deleted. A take kept from its
     * review shows as saved, as one kept at once does.
     */
    override fun dismissedReview() {
        val reviewing = state.recording as? RecordingState.reviewing ?: return
        // Only an unsaved take saved from its review shows as saved; every other close goes idle.
        val kept = reviewing.subject.source == ReviewSource.unsaved && reviewing.review == ReviewState.saved
        publish { it.copy(recording = waiting?.takeIf { kept } ?: RecordingState.idle) }
        gallery.discard(reviewing.subject)
    }

    /** A take waiting for its review is kept in the gallery; any other clip is saved to the photo library. */
    override fun savedReviewedClip() {
        val reviewing = state.recording as? RecordingState.reviewing ?: return
        // Only from an idle review: a second tap while saving or after saving does nothing.
        if (reviewing.review != ReviewState.idle) return
        val saving = reviewing.copy(review = ReviewState.saving)
        publish { it.copy(recording = saving) }
        // The layers are read now, on the calling thread, before the write starts.
        val draw = burning()?.let { layers -> { image: BufferedImage -> burn(image, layers) } }
        scope.launch(Dispatchers.IO) {
            val unsaved = reviewing.subject.source == ReviewSource.unsaved
            try {
                val takeID = if (unsaved) gallery.keepUnsaved(reviewing.subject.url, draw).id else {
                    media.copy(File(reviewing.subject.url), File(library, "clip-${System.currentTimeMillis()}"), draw)
                    reviewing.takeID
                }
                // Applied only if this same save is still shown. If the review was closed
                // meanwhile, the result is dropped.
                publish { if (it.recording == saving) it.copy(recording = saving.copy(review = ReviewState.saved, takeID = takeID)) else it }
            } catch (e: Exception) {
                val failure = if (unsaved) ClipFailure.writeFailed else ClipFailure.librarySaveFailed
                publish { if (it.recording == saving) it.copy(recording = RecordingState.failed(failure), failureDetail = e.toString()) else it }
            }
        }
    }

    /** The app came to the front or left it: the camera films only in the front. */
    fun setForeground(foreground: Boolean) {
        publish { it.copy(isForeground = foreground) }
        applyCamera()
    }

    /** Asks for the camera again, as the app's settings page does. */
    fun askPermissionAgain() = prompt.ask(::answered)

    /** Stops the camera for good. */
    fun close() {
        synchronized(cameraLock) { closed = true }
        applyCamera()
    }

    /** The pipeline's counters now. */
    internal fun snapshot(): PipelineSnapshot = synchronized(lock) {
        val reach = reach()
        // Ticks to nanoseconds.
        val delay = state.requestedDelay.ticks * 1000
        PipelineSnapshot(
            readiness = when {
                // Stalled when the camera is off or no frame came for STALL (1 s).
                !cameraOn || clock() - lastFrameAt > STALL -> Readiness.stalled
                // Seconds still to fill. For example, a 5 s delay with 3.2 s buffered gives 1.8.
                reach < delay -> Readiness.filling((delay - reach) / 1e9)
                else -> Readiness.ready
            },
            pose = PoseCounters(isOn = state.canAutoRecord && detector != null, isDetecting = athleteSeen),
            bufferedSeconds = if (buffer.isEmpty()) 0.0 else (reach + interval) / 1e9,
            bufferedBytes = bufferedBytes,
            framesEncoded = framesEncoded,
            framesDropped = framesDropped,
            resyncs = resyncs,
            thermal = thermal,
        )
    }

    private fun publish(change: (SessionState) -> SessionState) = synchronized(lock) {
        // Change and derive run under one lock, so publishes from the camera thread, IO and the UI
        // never lose each other's updates.
        states.value = derive(change(states.value))
    }

    /** The flags and the profile that follow from the rest of [s]. */
    private fun derive(s: SessionState): SessionState {
        val usable = s.permission == CameraPermission.granted && s.failure == null
        val hot = thermal == ThermalLevel.critical
        // The stored flag is cleared whenever arming is not allowed. Arming outside the delayed
        // view is therefore lost, not held back.
        val armed = s.autoRecordArmed && usable && !hot && s.activity == Activity.delayed
        val quality = if (s.activity == Activity.recording) s.takeQuality else s.delayedQuality
        val rate = if (s.activity == Activity.recording) takeRate else viewRate
        // Third profile value at 1080 and 30 fps: 1080·1080·16/9 = 2_073_600, ×30 = 62_208_000,
        // ×3/20 = 9_331_200. The integer steps run in this order.
        return s.copy(
            mode = if (s.activity == Activity.delayed) Mode.delayed else Mode.live,
            baseProfile = CaptureProfile(quality.height, rate.rawValue, quality.height * quality.height * 16 / 9 * rate.rawValue * 3 / 20),
            rung = when (thermal) {
                // Fair films as nominal does.
                ThermalLevel.nominal, ThermalLevel.fair -> Rung.full
                ThermalLevel.serious -> Rung.reduced
                ThermalLevel.critical -> Rung.minimal
            },
            autoRecordArmed = armed,
            canRecord = usable && s.activity != Activity.framing,
            canDrawSkeleton = usable,
            canAutoRecord = armed,
            canArmAutoRecord = usable && !hot && s.activity != Activity.recording,
        )
    }

    /** Applies a format change, refused while a take runs or finishes, keeps it and films in it. */
    private fun changeFormat(change: (SessionState) -> SessionState) {
        synchronized(lock) {
            // This returns from changeFormat, so nothing is stored and the camera is not touched.
            if (state.recording.isRunning || state.recording.isFinishing) return
            publish(change)
            stored["delayedQuality"] = state.delayedQuality
            stored["takeQuality"] = state.takeQuality
            stored["viewRate"] = viewRate
            stored["takeRate"] = takeRate
            stored.save()
        }
        applyCamera()
    }

    private fun answered(allowed: Boolean) {
        synchronized(lock) {
            publish { it.copy(permission = if (allowed) CameraPermission.granted else CameraPermission.denied) }
            stored["permission"] = state.permission
            stored.save()
        }
        applyCamera()
    }

    /** Starts, restarts or stops the camera so that it films what the state asks; the buffer starts again empty. */
    private fun applyCamera() {
        synchronized(cameraLock) {
            val s = state
            // The camera films only with permission, in the foreground and before close. Null
            // stops it.
            val wanted = if (s.permission == CameraPermission.granted && s.isForeground && !closed) s.camera to s.baseProfile else null
            // An unchanged request keeps the camera and the buffer as they are.
            if (wanted == filming) return
            filming = wanted
            var ended: Take? = null
            val current = synchronized(lock) {
                generation++
                if (buffer.isNotEmpty() && wanted != null) resyncs++
                buffer.clear()
                bufferedBytes = 0L
                // Reset so a camera just started is not reported stalled at once.
                lastFrameAt = clock()
                cameraOn = wanted != null
                wanted?.let { interval = 1_000_000_000L / it.second.framesPerSecond }
                // A running take ends here, marked as cut by the format change.
                ended = take?.also { it.truncated = TruncationReason.formatChanged }
                take = null
                generation
            }
            ended?.let(::save)
            // The old device is stopped after the pipeline lock is released.
            device?.stop()
            device = null
            picture.value = null
            val (facing, profile) = wanted ?: return
            val camera = cameras.getValue(facing)
            device = camera
            try {
                // The width follows a 16:9 frame: height 1080 gives 1920.
                camera.start((profile.height * 16 / 9).toInt(), profile.height.toInt(), profile.framesPerSecond.toInt()) {
                    onFrame(current, camera, it)
                }
            } catch (e: Exception) {
                publish { it.copy(failure = PipelineFailure.captureFailed(e.toString())) }
            }
        }
    }

    /** One frame from the camera: into the buffer, the running take and the picture; auto-record looks at it. */
    private fun onFrame(current: Int, camera: CameraDevice, image: BufferedImage) {
        val now = clock()
        val sound = camera.takeSound()
        val bytes = try {
            // Encoding and detection run before the lock is taken.
            media.encode(image)
        } catch (e: Exception) {
            publish { it.copy(failure = PipelineFailure.encoderFailed(e.toString())) }
            return
        }
        val frame = Frame(EncodedFrame(bytes, image.width, image.height, now), sound)
        val sighting = if (state.canAutoRecord && state.isForeground) detector?.detect(image, now) else null
        val delayed: Frame?
        val ended = synchronized(lock) {
            // A frame from a replaced camera is discarded.
            if (current != generation) return
            buffer.lastOrNull()?.let {
                val gap = now - it.nanos
                // Gaps up to 1.5 intervals count as no drop. At 30 fps a 100 ms gap gives (100 +
                // 16.7) / 33.3 = 3, minus 1, so 2 frames dropped.
                if (gap > interval * 3 / 2) framesDropped += (gap + interval / 2) / interval - 1
            }
            framesEncoded++
            lastFrameAt = now
            buffer.addLast(frame)
            bufferedBytes += bytes.size
            val longest = longestDelay(state.longestDelay)
            val hold = longest.ticks * 1000 + HOLD_MORE
            // The newest frame was just added with age 0, so the buffer never empties here.
            while (now - buffer.first().nanos > hold) bufferedBytes -= buffer.removeFirst().encoded.bytes.size
            // Publishes only on a change; a delay above the new longest is pulled down to it.
            if (longest != state.longestDelay || state.requestedDelay > longest) {
                publish { it.copy(longestDelay = longest, requestedDelay = minOf(it.requestedDelay, longest)) }
            }
            delayed = delayedFrame(state.requestedDelay)
            if (delayed != null && announcements.value == Announcement.bufferStillFilling) announcements.value = null
            // True also when the athlete is seen but not shooting.
            athleteSeen = sighting != null
            collect(frame, delayed, sighting, hold)
        }
        ended?.let(::save)
        live.value = image
        show(image, delayed)
    }

    /** Adds the frame to the running take, or starts or ends an automatic take; returns the take that ended. */
    private fun collect(frame: Frame, delayed: Frame?, sighting: Boolean?, hold: Long): Take? {
        val running = take
        if (running == null) {
            if (sighting == true && state.recording.isIdleForResults) {
                // An automatic take always records the live picture. It starts with the buffered
                // frames from the last PRE_ROLL.
                take = Take(RecordSource.automatic, false, interval, device?.soundRate ?: 0).apply {
                    frames.addAll(buffer.filter { it.nanos >= frame.nanos - PRE_ROLL })
                }
                publish { it.copy(recording = RecordingState.running) }
            }
            return null
        }
        // A delayed take adds a frame only when it is newer than its last, so a delayed frame
        // picked again is not added twice.
        val next = if (running.delayed) delayed?.takeIf { it.nanos > (running.frames.lastOrNull()?.nanos ?: Long.MIN_VALUE) } else frame
        next?.let { running.frames.addLast(it) }
        // A take longer than the buffer holds loses its oldest frames and is marked truncated.
        while (running.span > hold) {
            running.frames.removeFirst()
            running.truncated = TruncationReason.bufferShorterThanRequested
        }
        // Takes by hand go on until [record]. An automatic take goes on only while a shot is seen
        // and within AUTO_TAKE_LIMIT.
        if (running.source != RecordSource.automatic || sighting == true && running.span <= AUTO_TAKE_LIMIT) return null
        take = null
        // Ended within the limit it is saved; over the limit it is dropped and announced.
        if (running.span <= AUTO_TAKE_LIMIT) return running
        publish { it.copy(recording = RecordingState.idle) }
        announcements.value = Announcement.autoRecordTakeTooLong
        return null
    }

    /**
     * Writes an ended take on [scope]: a take by hand while the recorder is finishing, an automatic one among the
     * saves in flight while the recorder is free again.
     */
    private fun save(ended: Take) {
        val automatic = ended.source == RecordSource.automatic
        // The id exists before the write, so an automatic save can be tracked in savesInFlight.
        val id = TakeID(Uuid.random())
        if (automatic) {
            publish { it.copy(recording = if (it.recording.isRunning) RecordingState.idle else it.recording, savesInFlight = it.savesInFlight + id) }
        } else {
            publish { it.copy(recording = RecordingState.finishing) }
        }
        val frames = ended.frames.toList()
        scope.launch(Dispatchers.IO) {
            var detail: String? = null
            val waits = reviewsTakes && !automatic
            // An empty take fails without writing anything.
            val result = if (frames.isEmpty()) RecordingState.failed(ClipFailure.nothingBuffered) else try {
                val sound = ShortArray(frames.sumOf { it.sound.size })
                var at = 0
                for (f in frames) {
                    f.sound.copyInto(sound, at)
                    at += f.sound.size
                }
                val origin = if (automatic) TakeOrigin.automatic else TakeOrigin.recorded
                val take = gallery.write(id, frames.map { it.encoded }, sound, ended.soundRate, origin, ended.seconds, ended.recordedAt, waits)
                val saved = RecordingState.saved(ended.seconds, ended.source, ended.truncated)
                if (waits) RecordingState.reviewing(ReviewSubject(take.url, ReviewSource.unsaved)).also { waiting = saved }
                else saved
            } catch (e: Exception) {
                detail = e.toString()
                val needed = frames.sumOf { it.encoded.bytes.size.toLong() }
                // Out of space when the folder has less room than the frames' bytes.
                RecordingState.failed(if (folder.usableSpace < needed) ClipFailure.outOfSpace else ClipFailure.writeFailed)
            }
            if (!automatic) {
                publish { it.copy(recording = result, failureDetail = detail) }
                return@launch
            }
            publish {
                // An automatic result shows only when the recorder is free for it; its failure is
                // only announced.
                val shows = result is RecordingState.saved && it.recording.isIdleForResults
                it.copy(savesInFlight = it.savesInFlight - id, recording = if (shows) result else it.recording, failureDetail = detail ?: it.failureDetail)
            }
            if (result is RecordingState.failed) announcements.value = Announcement.backgroundSaveFailed
        }
    }

    /** Draws the live frame, or the delayed one in the delayed view; nothing while a take is reviewed. */
    private fun show(image: BufferedImage, delayed: Frame?) {
        val s = state
        when {
            s.recording.isReviewing -> Unit
            s.mode != Mode.delayed -> picture.value = image
            delayed == null -> picture.value = null
            delayed.nanos != shownAt -> {
                shownAt = delayed.nanos
                picture.value = media.decode(delayed.encoded.bytes)
            }
        }
    }

    /** The newest frame at least [delay] older than the newest; null while the buffer does not reach back so far. */
    private fun delayedFrame(delay: TickSpan): Frame? {
        val newest = buffer.lastOrNull() ?: return null
        // The target time. For example, newest at 10 s and a 3 s delay: the newest frame at or
        // before 7 s.
        val at = newest.nanos - delay.ticks * 1000
        var low = 0
        var high = buffer.size - 1
        var found: Frame? = null
        while (low <= high) {
            // ushr keeps the midpoint from overflowing.
            val middle = (low + high) ushr 1
            if (buffer[middle].nanos <= at) {
                found = buffer[middle]
                low = middle + 1
            } else high = middle - 1
        }
        return found
    }

    /** The whole seconds of delay the budget holds at the buffer's bytes a second; [current] until a second is in. */
    private fun longestDelay(current: TickSpan): TickSpan {
        val reach = reach()
        // Below one second of reach the rate is too uncertain, so the current value holds.
        if (reach < 1_000_000_000L) return current
        val perSecond = bufferedBytes * 1e9 / (reach + interval)
        // 30 frames of 100 kB a second make 3 MB/s. 805_306_368 / 3_000_000 = 268.4, floored to
        // 268, minus 2 s of HOLD_MORE gives 266 s, then clamped.
        val seconds = floor(bufferBudget / perSecond).toLong() - HOLD_MORE / 1_000_000_000L
        return TickSpan.seconds(seconds).coerceIn(SessionState.minimumDelay, SessionState.maximumDelay)
    }

    private fun reach(): Long = if (buffer.isEmpty()) 0L else buffer.last().nanos - buffer.first().nanos

    private class Frame(val encoded: EncodedFrame, val sound: ShortArray) {
        val nanos: Long
            get() = encoded.nanos
    }

    /** A take being recorded, from the live or the [delayed] picture. */
    private class Take(val source: RecordSource, val delayed: Boolean, val interval: Long, val soundRate: Int) {
        /**
         * Seconds since the epoch.
         */
        val recordedAt = System.currentTimeMillis() / 1000.0
        val frames = ArrayDeque<Frame>()
        var truncated: TruncationReason? = null

        val span: Long
            get() = if (frames.isEmpty()) 0L else frames.last().nanos - frames.first().nanos

        val seconds: Double
            get() = (span + interval) / 1e9
    }

    private companion object {
        /** The buffer holds this much more than the longest delay, for delayed takes and auto-record. */
        const val HOLD_MORE = 2_000_000_000L
        /** An automatic take starts this long before the shot is seen. */
        const val PRE_ROLL = 2_000_000_000L
        /** An automatic take running longer is dropped. */
        const val AUTO_TAKE_LIMIT = 20_000_000_000L
        /** Without a frame for this long the picture has stalled. */
        const val STALL = 1_000_000_000L
    }

    // This block comes last, so every property is set before the camera may start.
    init {
        if (thermal == ThermalLevel.critical) announcements.value = Announcement.thermalCritical
        when (state.permission) {
            CameraPermission.undetermined -> prompt.ask(::answered)
            CameraPermission.granted -> applyCamera()
            CameraPermission.denied -> Unit
        }
    }
}
