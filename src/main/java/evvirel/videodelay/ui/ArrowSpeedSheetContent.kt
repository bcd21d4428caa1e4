/*
 * Lays out the arrow speed sheet body inside a caller's ColumnScope and works only on state
 * holders passed in. Tiles write selected. The header checklist, the headline chip, the precision
 * tile and the hint button write shows, and only set which bubble to show. The ± panel and the
 * value field change the numbers through nudgeDown, nudgeUp and setFieldValue, always for
 * whichever field selected holds. setup and kmh are only read here. They drive the far-sound
 * warning, the hint, the cost line and whether saving is allowed. Saving passes setup to onSave
 * and then calls onDismiss.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.localization.Localizer
import java.util.Locale

/**
 * Scrollable content of the arrow speed sheet: the header row, the headline, the far-sound
 * warning, the field tiles, the adjustment panel and the save button.
 */
@Composable
internal fun ColumnScope.arrowSpeedSheetContent(result: ArrowSoundResult?, setup: ArrowSpeedSetup, palette: Palette, onSave: (ArrowSpeedSetup) -> Unit, onDismiss: () -> Unit, strings: Localizer, shows: MutableState<SpeedBubble?>, locale: Locale, phoneToTarget: MutableState<Double?>, distance: MutableDoubleState, pointAhead: MutableDoubleState, phoneToArcher: MutableDoubleState, temperature: MutableDoubleState, selected: MutableState<SpeedField>, kmh: Double) {
    // navigationBarsPadding comes before verticalScroll, so the scroll viewport avoids the system
    // bar. The paddings come after it, so the side and bottom margins scroll with the content.
    Column(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header: Back · title · checklist (the conditions guide).
        Row(verticalAlignment = Alignment.CenterVertically) {
            // dismissLabel only forwards to cancelLabel, so Back shows the same label as a cancel
            // action.
            TextButton(onClick = onDismiss) { dismissLabel(strings, palette) }
            Text(
                strings.get("SPEED.title"), modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center, style = systemStyle(FontWeight.SemiBold, 17.sp),
                color = palette.onGlass.compose(),
            )
            // Tapping only sets shows to the conditions bubble; nothing else changes.
            InfoButton(
                icon = AppIcons.Checklist,
                label = strings.get("SPEED.conditions"),
                onClick = { shows.value = SpeedBubble.conditions },
            )
        }

        // The headline speed; its info opens the approximation bubble.
        Headline(
            result,
            onApproximate = { shows.value = SpeedBubble.approximate },
        )

        // Far-sound warning.
        if (setup.isFarForSound) {
            // Top alignment keeps the icon at the first line when the warning text wraps. The
            // background is the warning color at 12% alpha.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(palette.warning.compose().copy(alpha = 0.12f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Icon(AppIcons.FarSound, null, Modifier.size(16.dp), tint = palette.warning.compose())
                Text(
                    strings.get("SPEED.farWarning"),
                    color = palette.warning.compose(), style = systemStyle(FontWeight.Medium, 13.sp),
                )
            }
        }

        // The fields in a 2-column tile grid; the spare cell holds the precision tile.
        val gridCells: List<SpeedField?> = SpeedField.entries + listOf(null)
        // The trailing null gives the precision tile a cell, and chunked(2) pairs the cells into
        // rows. For example, five fields plus null make three full rows. With four fields, the
        // last row holds only the null cell, which fills the whole width.
        for (row in gridCells.chunked(2)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (field in row) {
                    // weight(1f) gives each cell in a row an equal share of the width.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        if (field == null) {
                            PrecisionTile(onClick = { shows.value = SpeedBubble.precision })
                        } else {
                            // The auto tag appears only on the phoneToTarget tile, and only while
                            // its state holds null, meaning no value has been set for it. The
                            // tile's text comes from currentValue through value.
                            Tile(
                                title = strings.get(ArrowSpeedRules.title(field)),
                                automatic = field == SpeedField.phoneToTarget && phoneToTarget.value == null,
                                shown = ArrowSpeedRules.shown(
                                    field,
                                    value(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, field),
                                    locale,
                                ),
                                isSelected = selected.value == field,
                                onClick = { selected.value = field },
                            )
                        }
                    }
                }
            }
        }

        // ± adjust panel for the selected field, with its hint and the cost of tuning it.
        Column(
            Modifier
                .fillMaxWidth()
                .background(palette.panel.compose(), RoundedCornerShape(16.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The lambda passes the state holders themselves rather than their values. The
                // step therefore applies to whichever field is selected when the button is
                // pressed.
                Nudge(
                    AppIcons.minus,
                    strings.get(ArrowSpeedRules.title(selected.value)) + " \u2212",
                    onStep = { nudgeDown(selected, distance, pointAhead, phoneToArcher, phoneToTarget, temperature) },
                )
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp),verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            strings.get(ArrowSpeedRules.title(selected.value)),
                            color = palette.onGlassSecondary.compose(),
                            style = systemStyle(FontWeight.Normal, 12.sp),
                        )
                        // hint returns null when there is nothing to explain, and then no info
                        // button appears. The button only calls showHint with selected and shows,
                        // so the hint is never passed to it directly.
                        ArrowSpeedRules.hint(selected.value, distance.doubleValue, pointAhead.doubleValue, kmh, strings)
                            ?.let { InfoButton(icon = AppIcons.info, label = strings.get(ArrowSpeedRules.title(selected.value)), onClick = { showHint(selected, shows) }) }
                    }

                    // The current value is directly editable: tap to type a number.
                    key(selected.value) {
                        // key(selected.value) rebuilds ValueField when the selected field changes.
                        // That discards its remembered text and starts again from the new field's
                        // editable value. Without the key, text typed for one field could carry
                        // over to the next.
                        ValueField(
                            selected.value,
                            value(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, selected.value),
                            locale,
                        ) { setFieldValue(selected, distance, pointAhead, phoneToArcher, phoneToTarget, temperature, it) }
                    }
                }
                Nudge(
                    AppIcons.plus,
                    strings.get(ArrowSpeedRules.title(selected.value)) + " +",
                    onStep = { nudgeUp(selected, distance, pointAhead, phoneToArcher, phoneToTarget, temperature) },
                )
            }
            // The cost template is filled with the field's slip text and with setup.cost for that
            // field's input at the current kmh, formatted to 1 digit.
            Text(
                strings.format(
                    L.Speed.cost("", ""),
                    ArrowSpeedRules.slip(selected.value, locale), ArrowSpeedRules.format(setup.cost(ArrowSpeedRules.input(selected.value), kmh), 1, locale),
                ),
                color = palette.onGlassSecondary.compose(),
                style = systemStyle(FontWeight.Normal, 12.sp),
            )
        }

        // Save — only when the setup is plausible, then dismiss.
        Button(
            onClick = { if (setup.isPlausible) { onSave(setup); onDismiss() } },
            enabled = setup.isPlausible, modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = palette.accent.compose()),
        )
        { saveLabel(strings) }
    }
}

@Composable
private fun RowScope.dismissLabel(strings: Localizer, palette: Palette) = cancelLabel(strings, palette)

/**
 * Forwards to currentValue with the same arguments in the same order.
 */
private fun value(
    distance: MutableDoubleState,
    pointAhead: MutableDoubleState,
    phoneToArcher: MutableDoubleState,
    phoneToTarget: MutableState<Double?>,
    temperature: MutableDoubleState,
    field: SpeedField,
): Double = currentValue(distance, pointAhead, phoneToArcher, phoneToTarget, temperature, field)
