package evvirel.videodelay.ui

import evvirel.videodelay.application.ArrowSpeedReading
import evvirel.videodelay.domain.ArrowSoundAbstention
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.swiftRounded
import evvirel.videodelay.ui.localization.Localizer
import java.util.Locale

/**
 * The shooter-facing rules behind the SPEED flow — ranges, steps, formatting
 * and the titles of what the readout means, kept in one place.
 */
object ArrowSpeedRules {

    /** A typical arrow speed in km/h. */
    const val TYPICAL_KMH = 187.0

    /** Where a fresh setup begins. */
    const val DEFAULT_DISTANCE = 18.0

    /** The localisation key of a field's title. */
    fun title(field: SpeedField): String = when (field) {
        SpeedField.distance -> "SPEED.distance"
        SpeedField.pointAhead -> "SPEED.pointAhead"
        SpeedField.phoneToArcher -> "SPEED.phoneToArcher"
        SpeedField.phoneToTarget -> "SPEED.phoneToTarget"
        SpeedField.temperature -> "SPEED.temperature"
    }

    /** The setup input a field edits. */
    fun input(field: SpeedField): ArrowSpeedSetup.Input = when (field) {
        SpeedField.distance -> ArrowSpeedSetup.Input.distance
        SpeedField.pointAhead -> ArrowSpeedSetup.Input.pointAhead
        SpeedField.phoneToArcher -> ArrowSpeedSetup.Input.phoneToArcher
        SpeedField.phoneToTarget -> ArrowSpeedSetup.Input.phoneToTarget
        SpeedField.temperature -> ArrowSpeedSetup.Input.temperature
    }

    /** How far one stepper press moves a field. */
    fun step(field: SpeedField): Double = when (field) {
        SpeedField.distance, SpeedField.temperature -> 1.0
        SpeedField.pointAhead -> 0.05
        SpeedField.phoneToArcher, SpeedField.phoneToTarget -> 0.5
    }

    /** The values a field accepts, in its stored unit. */
    fun range(field: SpeedField): ClosedFloatingPointRange<Double> = when (field) {
        SpeedField.distance -> 3.0..150.0
        SpeedField.pointAhead -> 0.0..1.5
        SpeedField.phoneToArcher -> 0.0..100.0
        SpeedField.phoneToTarget -> 0.0..200.0
        SpeedField.temperature -> -30.0..50.0
    }

    /**
     * Landing on a step and staying inside the range.
     *
     * Stepping from 17.94 must give 18, not 17.95.
     */
    fun nudge(field: SpeedField, value: Double, direction: Int): Double {
        // Rounding the step count snaps any off-grid value onto the grid: 17.94 + 1 = 18.94, and
        // 18.94 / 1 rounds to 19, but with a 0.05 step 0.23 + 0.05 = 0.28 gives 5.6 steps, rounded
        // to 6, so 0.30.
        val stepValue = step(field)
        val moved = stepValue * swiftRounded((value + direction * stepValue) / stepValue)
        // Clamping comes after snapping, so a range end that isn't a multiple of the step is still
        // reachable.
        return moved.coerceIn(range(field))
    }

    /** Locale-aware decimal string with a fixed number of places. */
    fun format(value: Double, digits: Int, locale: Locale): String =
        String.format(locale, "%.${digits}f", value)

    /**
     * At most one decimal: a whole value lands as a whole value ("18"); a
     * decimal keeps its one place.
     */
    fun formatUpToOne(value: Double, locale: Locale): String {
        // Rounding to tenths first keeps 17.96 from printing as "18.0": it becomes 180 tenths, a
        // whole value, so "18".
        val tenths = swiftRounded(value * 10)
        return if (tenths % 10 == 0.0) format(tenths / 10, 0, locale)
        else format(tenths / 10, 1, locale)
    }

    /** A value with its unit. */
    fun shown(field: SpeedField, value: Double, locale: Locale): String = when (field) {
        SpeedField.distance, SpeedField.phoneToArcher, SpeedField.phoneToTarget ->
            "${formatUpToOne(value, locale)} m"
        SpeedField.pointAhead -> "${format(value * 100, 0, locale)} cm"
        SpeedField.temperature -> "${format(value, 0, locale)} °C"
    }

    /** The input's uncertainty, with its unit. */
    fun slip(field: SpeedField, locale: Locale): String = when (field) {
        // Slip is stored in metres; these two fields show it in centimetres.
        SpeedField.distance, SpeedField.pointAhead -> "${format(input(field).slip * 100, 0, locale)} cm"
        SpeedField.phoneToArcher, SpeedField.phoneToTarget -> "${format(input(field).slip, 1, locale)} m"
        SpeedField.temperature -> "${format(input(field).slip, 0, locale)} °C"
    }

    /** The hint shown under a field, if it has one. */
    fun hint(
        field: SpeedField,
        distance: Double,
        pointAhead: Double,
        kmh: Double,
        strings: Localizer,
    ): String? = when (field) {
        SpeedField.pointAhead -> {
            // The arrow covers the distance less the point sticking ahead; at zero or below there
            // is nothing to divide by and the forgotten-speed note is dropped.
            val usable = distance - pointAhead
            val forgotten = if (usable > 0) {
                " " + strings.format(
                    L.Speed.forgotten(""),
                    format(kmh * pointAhead / usable, 1, strings.locale),
                )
            } else ""
            "${strings.get("SPEED.pointAheadHint")}$forgotten"
        }
        SpeedField.phoneToTarget -> strings.get("SPEED.phoneToTargetHint")
        else -> null
    }

    /**
     * The editable text of the clamped maximum when the typed value exceeds the
     * range; null otherwise.
     */
    fun settle(field: SpeedField, text: String, locale: Locale): String? {
        // Unlike parse, this only reports overflow; a value below the range, or unparsable text,
        // returns null.
        val typed = text.trim().replace(',', '.').toDoubleOrNull() ?: return null
        // Point-ahead is typed in centimetres but stored in metres, so 50 typed becomes 0.5.
        val metres = if (field == SpeedField.pointAhead) typed / 100 else typed
        return if (metres > range(field).endInclusive) editable(field, range(field).endInclusive, locale) else null
    }

    /**
     * The value a typed string asks for, clamped to the field's range. A comma
     * is accepted as the decimal separator.
     */
    fun parse(field: SpeedField, text: String): Double? {
        // Both "1,5" and "1.5" read as 1.5; text that still isn't a number gives null rather than
        // a clamped value.
        val number = text.trim().replace(',', '.').toDoubleOrNull() ?: return null
        val metres = if (field == SpeedField.pointAhead) number / 100 else number
        return metres.coerceIn(range(field))
    }

    /** The bare number to edit, without its unit. */
    fun editable(field: SpeedField, value: Double, locale: Locale): String = when (field) {
        // Rounded to whole centimetres, so 0.234 m edits as "23", matching how it is shown.
        SpeedField.pointAhead -> format(swiftRounded(value * 100), 0, locale)
        SpeedField.temperature -> format(value, 0, locale)
        else -> formatUpToOne(value, locale)
    }

    /** The unit alone. */
    fun unit(field: SpeedField): String = when (field) {
        SpeedField.pointAhead -> "cm"
        SpeedField.temperature -> "°C"
        else -> "m"
    }

    /** The localisation key titling why no speed was given. */
    fun reasonTitle(reason: ArrowSoundAbstention): String =
        if (reason is ArrowSoundAbstention.implausible) "SPEED.implausible" else "SPEED.notMeasured"

    /** The figure that goes into the reason's detail text, if any. */
    fun reasonNumber(reason: ArrowSoundAbstention, locale: Locale): String? = when (reason) {
        is ArrowSoundAbstention.incoherent -> format(reason.median, 0, locale)
        is ArrowSoundAbstention.implausible -> format(reason.kmh, 0, locale)
        else -> null
    }

    /** The localised reason, with its figure filled in where there is one. */
    fun reason(reason: ArrowSoundAbstention, strings: Localizer): String {
        val number = reasonNumber(reason, strings.locale)
        // The key depends on whether a figure exists, so format and get must follow the same null
        // check.
        val key = L.Speed.reason(reason, number)
        return if (number != null) strings.format(key, number) else strings.get(key)
    }

    enum class ChipTone { accent, gold, quiet }

    /** The chip's text and tone for a reading; null hides the chip. */
    fun chip(reading: ArrowSpeedReading, strings: Localizer): Pair<String, ChipTone>? = when (reading) {
        ArrowSpeedReading.unavailable -> null
        ArrowSpeedReading.needsSetup ->
            strings.get("SPEED.compute") to ChipTone.accent
        is ArrowSpeedReading.measured ->
            strings.format(L.Speed.value(""), format(reading.flight.kmh, 0, strings.locale)) to ChipTone.gold
        is ArrowSpeedReading.abstained ->
            strings.get(reasonTitle(reading.reason)) to ChipTone.quiet
    }

    /** The distance the chip's detail line reports. */
    fun chipDistance(
        reading: ArrowSpeedReading,
        setup: ArrowSpeedSetup?,
        strings: Localizer,
    ): String? {
        // No distance line without a chip or before setup, and also when no setup is given.
        if (reading == ArrowSpeedReading.unavailable) return null
        if (reading == ArrowSpeedReading.needsSetup) return null
        val setup = setup ?: return null
        return strings.format(L.Speed.atDistance(""), formatUpToOne(setup.distance, strings.locale))
    }
}
