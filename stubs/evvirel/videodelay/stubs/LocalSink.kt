// Stand-in for the usage statistics, questionnaire and model contribution servers: nothing can be sent here. It
// appends what the app decided to send, one record a line with the time it was sent, to `sent/<server>.log` in the
// data folder, where the user can read it.
package evvirel.videodelay.stubs

import evvirel.videodelay.application.Outbox
import java.io.File
import java.time.Instant

class LocalSink(dataFolder: File) : Outbox {
    private val folder = File(dataFolder, "sent")

    override fun send(server: String, record: String) {
        folder.mkdirs()
        File(folder, "$server.log").appendText("${Instant.now()} $record\n")
    }
}
