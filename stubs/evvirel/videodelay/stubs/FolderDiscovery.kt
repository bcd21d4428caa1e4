// Stand-in for the network's service discovery: nothing announces services here. A running console writes its record,
// a small properties file named after its device id, into a registry folder in the temp dir (`videodelay-consoles`)
// and removes it when it stops or hides; the capture app lists the records there, leaving out those of consoles
// whose process is gone.
package evvirel.videodelay.stubs

import evvirel.videodelay.application.ConsoleDiscovery
import evvirel.videodelay.domain.DeviceKind
import evvirel.videodelay.domain.DiscoveredConsole
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Properties
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
class FolderDiscovery(
    private val folder: File = File(System.getProperty("java.io.tmpdir"), "videodelay-consoles"),
) : ConsoleDiscovery {
    override fun announce(console: DiscoveredConsole) {
        folder.mkdirs()
        val properties = Properties()
        properties["name"] = console.name
        properties["kind"] = console.kind.name
        properties["freeSlots"] = console.freeSlots.toString()
        properties["service"] = console.service
        properties["host"] = console.host
        properties["port"] = console.port.toString()
        properties["pid"] = ProcessHandle.current().pid().toString()
        // Written aside and moved in, so that a reader never sees half a record.
        val written = File(folder, "${console.deviceID}.tmp")
        written.outputStream().use { properties.store(it, null) }
        val record = record(console.deviceID)
        Files.move(written.toPath(), record.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        record.deleteOnExit()
    }

    override fun withdraw(deviceID: Uuid) {
        record(deviceID).delete()
    }

    override fun consoles(): List<DiscoveredConsole> =
        folder.listFiles { file -> file.name.endsWith(".properties") }.orEmpty().mapNotNull(::read).sortedBy { it.name }

    private fun record(deviceID: Uuid) = File(folder, "$deviceID.properties")

    private fun read(record: File): DiscoveredConsole? = runCatching {
        val properties = Properties().apply { record.inputStream().use(::load) }
        val pid = properties.getProperty("pid").toLong()
        if (ProcessHandle.of(pid).map { it.isAlive }.orElse(false) != true) return null
        DiscoveredConsole(
            deviceID = Uuid.parse(record.name.removeSuffix(".properties")),
            name = properties.getProperty("name"),
            kind = DeviceKind.valueOf(properties.getProperty("kind")),
            freeSlots = properties.getProperty("freeSlots").toLong(),
            service = properties.getProperty("service"),
            host = properties.getProperty("host"),
            port = properties.getProperty("port").toInt(),
        )
    }.getOrNull()
}
