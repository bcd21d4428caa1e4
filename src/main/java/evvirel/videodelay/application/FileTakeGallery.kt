package evvirel.videodelay.application

import evvirel.videodelay.domain.ArcheryStats
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.TakeID
import evvirel.videodelay.domain.TakeOrigin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The kept takes in `takes/` of the data [folder]: one folder each, named after the take's id, holding the video
 * [media] writes and a `take.properties` with when and how the take was made. A take just recorded waits in
 * `unsaved/` while it is reviewed, and a picked video is copied to `imports/`.
 */
@OptIn(ExperimentalUuidApi::class)
class FileTakeGallery(folder: File, private val media: VideoMedia) : TakeGallery {
    /**
     * Kept absolute so that parentFile in discard and the File equality in kept compare like with
     * like.
     */
    private val takesFolder = File(folder, "takes").absoluteFile
    private val unsavedFolder = File(folder, "unsaved").absoluteFile
    private val importsFolder = File(folder, "imports").absoluteFile
    /**
     * Scanned once at construction; reload rescans.
     */
    private val takes = MutableStateFlow(scan())

    /** Empty until the takes' analysis ([TakeStats]) fills it. */
    override val statsFlow = MutableStateFlow<ArcheryStats?>(null)

    override val takesFlow: StateFlow<List<KeptTake>> = takes.asStateFlow()

    override fun reload() {
        takes.value = scan()
    }

    override fun take(id: TakeID): KeptTake? = takes.value.firstOrNull { it.id == id }

    /**
     * Null once the take's folder is gone from disk.
     */
    override fun subject(take: KeptTake): ReviewSubject? =
        if (File(take.url).isDirectory) ReviewSubject(take.url, ReviewSource.gallery(take.id)) else null

    /**
     * Found only when the picked path lies in a kept take's own folder. Files compare by their
     * absolute path.
     */
    override suspend fun kept(picked: String): KeptTake? = takes.value.firstOrNull { File(it.url) == pickedFolder(picked) }

    override fun trash(id: TakeID) {
        // An unknown id deletes nothing but still rescans.
        take(id)?.let { File(it.url).deleteRecursively() }
        reload()
    }

    /**
     * Writes a take as [id] and keeps it, or with [unsaved] leaves it waiting for its review; throws an
     * IOException when it cannot be written.
     */
    fun write(
        id: TakeID, frames: List<EncodedFrame>, sound: ShortArray, soundRate: Int,
        origin: TakeOrigin, seconds: Double, recordedAt: Double, unsaved: Boolean,
    ): KeptTake {
        // The folder is named after the take's id, which scan and read parse back.
        val target = File(if (unsaved) unsavedFolder else takesFolder, id.uuid.toString())
        media.write(target, frames, sound, soundRate)
        // The size is measured after media has written. An unsaved take stays out of takesFlow.
        return describe(KeptTake(id, target.path, recordedAt, origin, seconds, size(target)), unsaved)
    }

    /** Keeps a copy of the take waiting for its review at [url], with [draw] drawn into each frame. */
    fun keepUnsaved(url: String, draw: ((BufferedImage) -> Unit)? = null): KeptTake {
        // Throws when the waiting take has no readable take.properties.
        val waiting = read(File(url)) ?: throw IOException("No take at $url")
        // The kept copy gets a fresh id. The waiting take stays in unsaved/ until it is discarded.
        val id = TakeID(Uuid.random())
        val target = File(takesFolder, id.uuid.toString())
        // Without a drawing its files are linked, not copied: the review still plays them until it closes.
        if (draw != null || !link(File(url), target)) {
            media.copy(File(url), target, draw)
            // When linked, the shots file is already among the linked files.
            File(url, TakeStats.SHOTS).takeIf { it.isFile }?.copyTo(File(target, TakeStats.SHOTS))
        }
        // recordedAt, origin and seconds carry over from the waiting take; only id, url and size
        // change.
        return describe(waiting.copy(id = id, url = target.path, bytes = size(target)), unsaved = false)
    }

    /** A copy of the picked video, to review as from the photo library; throws an IOException when it is no video. */
    fun importVideo(picked: String): ReviewSubject {
        val source = pickedFolder(picked)
        media.open(source) ?: throw IOException("Not a video: $picked")
        // An import gets a random folder name, not a take id.
        val target = File(importsFolder, Uuid.random().toString())
        media.copy(source, target)
        return ReviewSubject(target.path, ReviewSource.photos)
    }

    /** Deletes the subject's own copy when it is an import or a take waiting for its review; kept takes stay. */
    fun discard(subject: ReviewSubject) {
        val copy = File(subject.url).absoluteFile
        // Deletes only a direct child of imports/ or unsaved/; anything else stays.
        if (copy.parentFile == importsFolder || copy.parentFile == unsavedFolder) copy.deleteRecursively()
    }

    private fun describe(take: KeptTake, unsaved: Boolean): KeptTake {
        val file = PropertiesFile(File(take.url), META)
        file["recordedAt"] = take.recordedAt
        file["origin"] = take.origin.name
        file["seconds"] = take.seconds
        file["bytes"] = take.bytes
        file.save()
        // Inserting re-sorts, so takesFlow stays newest first.
        if (!unsaved) takes.update { (it + take).sortedByDescending { kept -> kept.recordedAt } }
        return take
    }

    /**
     * A missing takes folder gives no takes. Folders without a uuid name or complete metadata are
     * skipped.
     */
    private fun scan(): List<KeptTake> =
        takesFolder.listFiles().orEmpty().mapNotNull(::read).sortedByDescending { it.recordedAt }

    /**
     * Any missing key, bad number or unknown origin gives null instead of throwing.
     */
    private fun read(take: File): KeptTake? = runCatching {
        val file = PropertiesFile(take, META)
        KeptTake(
            TakeID(Uuid.parse(take.name)), take.path, file["recordedAt"]!!.toDouble(),
            TakeOrigin.valueOf(file["origin"]!!), file["seconds"]!!.toDouble(), file["bytes"]!!.toLong(),
        )
    }.getOrNull()

    /** Links each file of [source] into a new [target]; false, leaving no [target], where the disk cannot. */
    private fun link(source: File, target: File): Boolean = target.mkdirs() && runCatching {
        // On failure the partly linked target is deleted, so the copy starts from an empty folder.
        source.listFiles().orEmpty().forEach { Files.createLink(File(target, it.name).toPath(), it.toPath()) }
    }.onFailure { target.deleteRecursively() }.isSuccess

    /**
     * Counts every file under the folder, linked files at their full length.
     */
    private fun size(folder: File): Long = folder.walk().filter { it.isFile }.sumOf { it.length() }

    /** The video folder a picked path names: the folder itself, or the folder of a file picked in it. */
    private fun pickedFolder(picked: String): File = File(picked).absoluteFile.let { if (it.isFile) it.parentFile else it }

    private companion object {
        const val META = "take.properties"
    }
}
