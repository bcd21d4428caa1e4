package evvirel.videodelay.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.localization.Localizer
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun ArrowSpeedSheet(
    /** Already-calibrated values for editing, null = start from defaults. */
    initial: ArrowSpeedSetup?,
    /** Re-measures the sound facts for the live inputs (only called while plausible). */
    measure: (ArrowSpeedSetup) -> ArrowSoundResult?,
    onSave: (ArrowSpeedSetup) -> Unit,
    onDismiss: () -> Unit,
    /**
     * When true, after a short delay the conditions explainer pops up as a
     * bubble, unless another bubble is already open.
     */
    showsConditionsFirst: Boolean = false,
    /** Called when the conditions bubble is shown. */
    onConditionsSeen: () -> Unit = {},
) {
    val s = LocalStrings.current
    val palette = LocalStyle.current.palette
    val locale = s.locale
    // Without an initial setup the sheet starts at 18, 0.6, 2.0 and 22 °C, with no target
    // override.
    val distance = remember { mutableDoubleStateOf(initial?.distance ?: ArrowSpeedRules.DEFAULT_DISTANCE) }
    val pointAhead = remember { mutableDoubleStateOf(initial?.pointAhead ?: 0.6) }
    val phoneToArcher = remember { mutableDoubleStateOf(initial?.phoneToArcher ?: 2.0) }
    // null = unset.
    val phoneToTarget = remember { mutableStateOf(initial?.phoneToTargetOverride) }
    val temperature = remember { mutableDoubleStateOf(initial?.temperatureCelsius ?: 22.0) }
    val selected = remember { mutableStateOf(SpeedField.distance) }
    // The explainer bubble currently open, if any.
    val bubble = remember { mutableStateOf<SpeedBubble?>(null) }

    val setup = ArrowSpeedSetup(
        distance = distance.doubleValue,
        pointAhead = pointAhead.doubleValue,
        phoneToArcher = phoneToArcher.doubleValue,
        phoneToTargetOverride = phoneToTarget.value,
        temperatureCelsius = temperature.doubleValue,
    )
    // Rebuilt and re-measured on every recomposition. An implausible setup skips measure, so
    // result is null and kmh uses the nominal value.
    val result = if (setup.isPlausible) measure(setup) else null
    // Nominal fallback when no flight could be measured.
    val kmh = result?.flight?.kmh ?: ArrowSpeedRules.TYPICAL_KMH

    // Once, after a short delay, open the conditions bubble unless another one
    // is already open.
    LaunchedEffect(Unit) {
        if (showsConditionsFirst) {
            delay(500L)
            // The check repeats after the delay because the user may have opened another bubble
            // meanwhile, and that bubble is left alone.
            if (bubble.value == null) bubble.value = SpeedBubble.conditions
        }
    }
    // Report the intro as seen as soon as the conditions bubble is shown.
    LaunchedEffect(bubble.value) {
        // Keyed on the open bubble, so this runs again each time the conditions bubble is
        // reopened; onConditionsSeen may be called more than once.
        if (bubble.value == SpeedBubble.conditions) onConditionsSeen()
    }

    AdaptiveSheet(onDismiss, compose(palette.window)) {
        SheetContent(s, setup, result, locale, kmh, distance, pointAhead, phoneToArcher, phoneToTarget, temperature, selected, palette, bubble, onSave, onDismiss)
    }

    bubble.value?.let { open ->
        Bubble({ bubble.value = null }) {
            BubbleContent(open, s, setup, kmh, distance, pointAhead)
        }
    }
}

@Composable
private fun ColumnScope.SheetContent(
    strings: Localizer, setup: ArrowSpeedSetup, result: ArrowSoundResult?, locale: Locale, kmh: Double,
    distance: MutableDoubleState, pointAhead: MutableDoubleState, phoneToArcher: MutableDoubleState,
    phoneToTarget: MutableState<Double?>, temperature: MutableDoubleState, selected: MutableState<SpeedField>,
    palette: Palette, shows: MutableState<SpeedBubble?>, onSave: (ArrowSpeedSetup) -> Unit, onDismiss: () -> Unit,
) = arrowSpeedSheetContent(
    result, setup, palette, onSave, onDismiss, strings, shows, locale, phoneToTarget, distance, pointAhead,
    phoneToArcher, temperature, selected, kmh,
)
