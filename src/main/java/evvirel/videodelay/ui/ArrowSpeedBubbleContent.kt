package evvirel.videodelay.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.ui.localization.Localizer
import java.util.Locale

@Composable
internal fun BubbleContent(
    bubble: SpeedBubble,
    strings: Localizer,
    setup: ArrowSpeedSetup,
    kmh: Double,
    distance: MutableDoubleState,
    pointAhead: MutableDoubleState,
) {
    // A null hint shows as an empty Text rather than removing the bubble's text.
    when (bubble) {
        is SpeedBubble.hint -> Text(
            ArrowSpeedRules.hint(
                bubble.field,
                distance.doubleValue,
                pointAhead.doubleValue,
                kmh,
                strings,
            ).orEmpty(),
            style = systemStyle(weight = FontWeight.Normal, size = 15.sp),
        )
        SpeedBubble.approximate -> Text(
            strings.get("SPEED.approximate"),
            style = systemStyle(weight = FontWeight.Normal, size = 15.sp),
        )
        SpeedBubble.conditions -> ConditionsBubble()
        SpeedBubble.precision -> PrecisionBubble(setup = setup, kmh = kmh)
    }
}

/** Dashed rounded border drawn in the hairline color. */
internal fun Modifier.precisionBorder(hairline: Color): Modifier =
    drawBehind {
        // The dash pattern repeats 4dp drawn, then 3dp gap, along a 1dp stroke.
        drawRoundRect(
            color = hairline,
            cornerRadius = CornerRadius(14.dp.toPx()),
            style = Stroke(
                width = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(4.dp.toPx(), 3.dp.toPx()),
                ),
            ),
        )
    }

/** Announces a nudge as a button; an accessibility click runs the current step. */
internal fun Modifier.nudgeSemantics(label: String, step: State<() -> Unit>): Modifier =
    semantics {
        role = Role.Button
        contentDescription = label
        // The State is read at click time, so the latest step lambda runs. Returning true reports
        // the action as handled.
        onClick { step.value(); true }
    }

@Composable
internal fun BubbleDoneButton(strings: Localizer, onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text(strings.get("ACTION.done"), fontWeight = FontWeight.SemiBold) }
}

internal fun Modifier.chipSemantics(text: String, distance: String?, strings: Localizer): Modifier =
    semantics {
        // Announced as text, distance and title joined by ", ", for example "A, B, Title".
        contentDescription = listOfNotNull(text, distance, strings.get("SPEED.title")).joinToString(", ")
    }

private fun Modifier.infoButtonSemantics(contentDescription: String): Modifier =
    semantics { this.contentDescription = contentDescription }

// Handlers of a speed value field: on done and on losing focus the text falls back to the
// editable form of the current value; typed text is settled and, when parseable, applied.
private fun speedFieldDone(
    field: SpeedField,
    current: Double,
    locale: Locale,
    text: MutableState<String>,
) { text.value = ArrowSpeedRules.editable(field, current, locale) }

private fun speedFieldFocus(
    field: SpeedField,
    current: Double,
    locale: Locale,
    text: MutableState<String>,
    focus: FocusState,
) {
    // Only losing focus resets the text; gaining focus keeps whatever is typed.
    if (!focus.isFocused) text.value = ArrowSpeedRules.editable(field, current, locale)
}

private fun speedFieldTyped(
    field: SpeedField,
    locale: Locale,
    onValue: (Double) -> Unit,
    text: MutableState<String>,
    typed: String,
) {
    // The field shows the settled text, or the raw text when settle returns null. Parsing reads
    // the raw typed text, not the settled one.
    val settled = ArrowSpeedRules.settle(field, typed, locale) ?: typed
    text.value = settled
    // onValue runs only when parse returns a value, so unparseable input changes the text but
    // keeps the current value.
    ArrowSpeedRules.parse(field, typed)?.let(onValue)
}

@Composable
private fun BubbleBody(content: @Composable () -> Unit) {
    content()
}
