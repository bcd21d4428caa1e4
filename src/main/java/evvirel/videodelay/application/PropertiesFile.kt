package evvirel.videodelay.application

import java.io.File
import java.util.Properties

/** A small properties file in the data folder: read once, written whole after each change. */
internal class PropertiesFile(folder: File, name: String) {
    private val file = File(folder, name)
    /**
     * Loaded once; a missing file starts empty, and later changes on disk are not seen.
     */
    private val values = Properties().apply { if (file.isFile) file.inputStream().use { load(it) } }

    operator fun get(key: String): String? = values.getProperty(key)

    /** A null [value] removes [key]. */
    operator fun set(key: String, value: Any?) {
        // Stored as toString, e.g. true becomes "true" and 0.5 becomes "0.5".
        if (value == null) values.remove(key) else values.setProperty(key, value.toString())
    }

    fun save() {
        // The first save creates the data folder.
        file.parentFile?.mkdirs()
        // Rewrites the whole file with every key held in memory.
        file.outputStream().use { values.store(it, null) }
    }
}
