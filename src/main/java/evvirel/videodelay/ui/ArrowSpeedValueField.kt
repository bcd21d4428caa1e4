/*
 * Keeps an editable number for one speed field as local text, and reports only numbers that parse.
 * Each keystroke may be rewritten by ArrowSpeedRules.settle, then parsed with
 * ArrowSpeedRules.parse. A parsed result goes to onChange; otherwise the text changes and the
 * value stays. Losing focus or pressing Done replaces the text with the formatted value. A
 * LaunchedEffect refreshes the text when value changes from outside, unless the typed text already
 * equals it.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.abs

// Editable value field for one speed field, followed by its unit label.
@Composable
internal fun ValueField(field: SpeedField, value: Double, locale: Locale, onChange: (Double) -> Unit) {
    val palette = LocalStyle.current.palette
    // remember has no key, so the text survives recomposition and a new value alone does not reset
    // it. The LaunchedEffect below does that refresh.
    var text by remember { mutableStateOf(ArrowSpeedRules.editable(field, value, locale)) }

    // When the value changes from outside, refresh the text unless it already parses to that value.
    LaunchedEffect(value) {
        val typed = ArrowSpeedRules.parse(field, text)
        // If the typed text already parses to the new value within 1e-9, the text is left alone. A
        // number the field itself sent through onChange therefore comes back without reformatting
        // what the user is typing.
        if (typed == null || abs(typed - value) > 1e-9) {
            text = ArrowSpeedRules.editable(field, value, locale)
        }
    }

    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        BasicTextField(
            value = text,
            onValueChange = { typed ->
                text = ArrowSpeedRules.settle(field, typed, locale) ?: typed
                // onChange runs only when parse returns a value, so unparseable input changes the text but
                // keeps the current value.
                ArrowSpeedRules.parse(field, typed)?.let { onChange(it) }
            },
            modifier = Modifier
                .widthIn(40.dp, 120.dp)
                .onFocusChanged { focus ->
                    if (!focus.isFocused) {
                        // On blur the text shows the formatted value from the latest composition,
                        // so leftover unparseable text is dropped.
                        text = ArrowSpeedRules.editable(field, value, locale)
                    }
                },
            textStyle = roundedStyle(FontWeight.Bold, 28.sp).copy(color = compose(palette.onGlass), textAlign = TextAlign.End),
            keyboardOptions = KeyboardOptions(
                keyboardType = if (field == SpeedField.temperature) KeyboardType.Text else KeyboardType.Decimal,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = {
                text = ArrowSpeedRules.editable(field, value, locale)
            }),
            singleLine = true,
            cursorBrush = SolidColor(compose(palette.accent)),
        )
        // The unit label sits bottom-aligned with 4dp bottom padding, so it lines up near the
        // baseline of the larger number.
        Text(
            ArrowSpeedRules.unit(field),
            modifier = Modifier.padding(bottom = 4.dp),
            color = compose(palette.onGlassSecondary),
            style = roundedStyle(FontWeight.SemiBold, 17.sp),
        )
    }
}
