/*
 * Maps a sensor phase to the banner's title, optional detail line and colour, each through an
 * exhaustive when over every SensorPhase case. Title and detail get their text from the Localizer.
 * Colour picks from the Palette and reads link health only for the attached phase. The three
 * functions share no state, so they can be called in any order.
 */
package evvirel.videodelay.ui

import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.LinkHealth
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.RGBA
import evvirel.videodelay.domain.SensorPhase
import evvirel.videodelay.ui.localization.Localizer

/**
 * Title, detail and colour of the sensor banner for each sensor phase.
 * The refusal code is turned into its text here, not in the banner.
 */
object SensorBannerRules {

    fun title(phase: SensorPhase, strings: Localizer): String = when (phase) {
        is SensorPhase.attached -> {
            val raw = phase.attachment.consoleName
            // An empty console name falls back to the localized sensor title, so the sending text
            // never shows a blank name.
            val displayName = if (raw.isEmpty()) strings.get("SENSOR.title") else raw
            strings.format(L.Sensor.sending(displayName), displayName)
        }
        is SensorPhase.joining -> strings.get("SENSOR.joining")
        SensorPhase.looking, SensorPhase.off, is SensorPhase.refused ->
            strings.get("SENSOR.notConnected")
        is SensorPhase.waiting -> strings.get("SENSOR.reconnecting")
    }

    fun detail(phase: SensorPhase, attempts: Long, strings: Localizer): String? = when (phase) {
        is SensorPhase.attached -> {
            // The emplacement's raw value picks the slot key and also fills that key's format
            // argument.
            val slot = strings.format(L.Sensor.slot(phase.attachment.emplacement.rawValue),
                phase.attachment.emplacement.rawValue)
            val emplacementName = phase.attachment.emplacementName
            // With an empty emplacement name only the slot text is shown; otherwise the two are
            // joined by a middle dot.
            if (emplacementName.isEmpty()) slot else "$slot · $emplacementName"
        }
        is SensorPhase.waiting -> attempts.toString()
        is SensorPhase.refused -> strings.get(L.Sensor.refused(phase.code))
        // Null tells the caller that these phases have no detail line.
        SensorPhase.off, SensorPhase.looking, is SensorPhase.joining -> null
    }

    fun colour(phase: SensorPhase, health: LinkHealth, palette: Palette): RGBA = when (phase) {
        is SensorPhase.attached -> if (health.bitsPerSecond > 0L) palette.accent else palette.warning
        is SensorPhase.joining, is SensorPhase.waiting -> palette.warning
        SensorPhase.looking, SensorPhase.off, is SensorPhase.refused -> palette.onGlassSecondary
    }
}
