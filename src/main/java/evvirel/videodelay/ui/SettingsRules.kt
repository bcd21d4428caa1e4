/*
 * Builds display strings for the settings pane from pipeline, capture and link values. It also
 * maps transport and thermal levels to string keys, which the caller must still localize. Numbers
 * are formatted with Locale.ROOT, so their digits and separators do not follow the device locale.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.CaptureProfile
import evvirel.videodelay.domain.LinkTransport
import evvirel.videodelay.domain.PipelineSnapshot
import evvirel.videodelay.domain.ThermalLevel
import java.util.Locale

/** Display texts and string keys for the settings pane. */
object SettingsRules {

    fun sitePage(language: String, path: String): String {
        // Any language code starting with "fr" gets the French page; every other code, including
        // an empty one, gets English.
        val site = if (language.startsWith("fr")) "fr" else "en"
        return "https://site.example/$site/$path"
    }

    fun buffered(snapshot: PipelineSnapshot): String =
        "${"%.0f".format(Locale.ROOT, snapshot.bufferedSeconds)} s · " +
            "${"%.0f".format(Locale.ROOT, snapshot.bufferedBytes / 1_048_576.0)} MB"

    fun quality(profile: CaptureProfile): String =
        "${profile.height}p · ${profile.framesPerSecond} fps · ${profile.bitrate / 1_000_000} Mbit/s"

    fun transport(transport: LinkTransport?): String = when (transport) {
        LinkTransport.peerToPeer -> "SENSOR.transportP2P"
        LinkTransport.localNetwork -> "SENSOR.transportLAN"
        null -> "SENSOR.notConnected"
    }

    /**
     * Truncates too: 1,999 b/s shows as 1 kb/s.
     */
    fun outgoing(bitsPerSecond: Long): String = "${bitsPerSecond / 1_000} kb/s"

    fun thermal(level: ThermalLevel): String = when (level) {
        ThermalLevel.nominal -> "SETTINGS.thermalCool"
        ThermalLevel.fair -> "SETTINGS.thermalWarm"
        ThermalLevel.serious -> "SETTINGS.thermalHot"
        ThermalLevel.critical -> "SETTINGS.thermalCritical"
    }
}
