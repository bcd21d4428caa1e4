package evvirel.videodelay.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.localization.Localizer

/** Routes a value to the state holder of the given speed field. */
private fun setSpeedField(
    distance: MutableDoubleState,
    pointAhead: MutableDoubleState,
    phoneToArcher: MutableDoubleState,
    phoneToTarget: MutableState<Double?>,
    temperature: MutableDoubleState,
    field: SpeedField,
    value: Double,
) {
    // Each field maps to exactly one holder. phoneToTarget is a MutableState<Double?>, unlike the
    // MutableDoubleState holders, so it has its own setter.
    when (field) {
        SpeedField.distance -> setDistance(distance, value)
        SpeedField.pointAhead -> setPointAhead(pointAhead, value)
        SpeedField.phoneToArcher -> setPhoneToArcher(phoneToArcher, value)
        SpeedField.phoneToTarget -> setPhoneToTarget(phoneToTarget, value)
        SpeedField.temperature -> setTemperature(temperature, value)
    }
}

@Composable
internal fun RowScope.cancelLabel(strings: Localizer, palette: Palette) {
    Text(strings.get("ACTION.cancel"), color = compose(palette.accent))
}

private fun selectField(field: SpeedField, selected: MutableState<SpeedField>) {
    // Changes only which field later nudges and value writes target. No field value changes here.
    setSelected(selected, field)
}

internal fun nudgeDown(
    selected: MutableState<SpeedField>,
    distance: MutableDoubleState,
    pointAhead: MutableDoubleState,
    phoneToArcher: MutableDoubleState,
    phoneToTarget: MutableState<Double?>,
    temperature: MutableDoubleState,
) {
    // Calls ArrowSpeedRules.nudge with the selected field, its current value and -1, then writes
    // the result back to that same field. The selection is read from state for each use, so all
    // three reads agree within one call.
    setSpeedField(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, selectedField(selected),
        ArrowSpeedRules.nudge(selectedField(selected),
            currentValue(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, selectedField(selected)),
            -1))
}

internal fun showHint(selected: MutableState<SpeedField>, shows: MutableState<SpeedBubble?>) {
    // Replaces whatever bubble is showing with the hint for the selected field.
    setShows(shows, SpeedBubble.hint(selectedField(selected)))
}

internal fun setFieldValue(
    selected: MutableState<SpeedField>,
    distance: MutableDoubleState,
    pointAhead: MutableDoubleState,
    phoneToArcher: MutableDoubleState,
    phoneToTarget: MutableState<Double?>,
    temperature: MutableDoubleState,
    value: Double,
) {
    // The value goes to whichever field is selected when this runs, so a selection change made
    // earlier redirects it.
    setSpeedField(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, selectedField(selected), value)
}

internal fun nudgeUp(
    selected: MutableState<SpeedField>,
    distance: MutableDoubleState,
    pointAhead: MutableDoubleState,
    phoneToArcher: MutableDoubleState,
    phoneToTarget: MutableState<Double?>,
    temperature: MutableDoubleState,
) {
    // Same as nudgeDown but passes 1, so the two must keep the same argument order.
    setSpeedField(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, selectedField(selected),
        ArrowSpeedRules.nudge(selectedField(selected),
            currentValue(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, selectedField(selected)),
            1))
}

@Composable
internal fun RowScope.saveLabel(strings: Localizer) {
    Text(
        strings.get("SPEED.save"),
        style = systemStyle(weight = FontWeight.SemiBold, size = 17.sp),
    )
}

/** Reads the state holder of the given speed field. */
internal fun currentValue(
    distance: MutableDoubleState,
    pointAhead: MutableDoubleState,
    phoneToArcher: MutableDoubleState,
    phoneToTarget: MutableState<Double?>,
    temperature: MutableDoubleState,
    field: SpeedField,
): Double = when (field) {
    SpeedField.distance -> distance.doubleValue
    SpeedField.pointAhead -> pointAhead.doubleValue
    SpeedField.phoneToArcher -> phoneToArcher.doubleValue
    // An unset phone-to-target distance reads as the setup's own: beside the archer.
    SpeedField.phoneToTarget -> phoneToTarget.value ?: ArrowSpeedSetup(
        distance.doubleValue, pointAhead.doubleValue, phoneToArcher.doubleValue, null, temperature.doubleValue,
    ).phoneToTarget
    SpeedField.temperature -> temperature.doubleValue
}

private fun setDistance(distance: MutableDoubleState, value: Double) {
    distance.doubleValue = value
}

private fun setPointAhead(pointAhead: MutableDoubleState, value: Double) {
    pointAhead.doubleValue = value
}

private fun setPhoneToArcher(phoneToArcher: MutableDoubleState, value: Double) {
    phoneToArcher.doubleValue = value
}

private fun setPhoneToTarget(phoneToTarget: MutableState<Double?>, value: Double) {
    phoneToTarget.value = value
}

private fun setTemperature(temperature: MutableDoubleState, value: Double) {
    temperature.doubleValue = value
}

private fun setSelected(selected: MutableState<SpeedField>, field: SpeedField) {
    selected.value = field
}

private fun selectedField(selected: MutableState<SpeedField>): SpeedField = selected.value

private fun setShows(shows: MutableState<SpeedBubble?>, bubble: SpeedBubble?) {
    shows.value = bubble
}
