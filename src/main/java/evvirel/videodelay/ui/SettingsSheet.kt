/*
 * Builds the settings sheet. Its rows redraw as the collected settings, language choice, session
 * state and grid flows change, and each row writes back through the container. A row the platform
 * cannot serve, such as one without openLink, without a sensor or without openEvviRel, hands its
 * title to onLater instead. The private row composables all build on SectionRow and add radio,
 * switch, value or link behavior with the matching accessibility role.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.PipelineTelemetry
import evvirel.videodelay.application.SensorFacade
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.Sport
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * The settings: language, quality, grid, sport, usage statistics, other devices, debug mode with
 * its diagnostics, and the site's pages. A row whose job the platform cannot do shows [onLater]'s
 * notice instead; joining a console goes through [onConnect].
 */
@Composable
fun SettingsSheet(
    container: AppContainerApi,
    onLater: (String) -> Unit,
    onConnect: () -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    val platform = LocalPlatform.current
    val settings by container.settings.settingsFlow.collectAsState()
    val choice by container.languageChoice.collectAsState()
    val state by container.session.stateFlow.collectAsState()
    val grid by container.overlays.gridFlow.collectAsState()
    // When the sensor is null, the connect row falls back to onLater and the transport rows are
    // left out.
    val sensor = container.sensor
    // A page of the site in the UI's language; without a browser the row tells it is not here yet.
    val openPage = { titleKey: String, path: String ->
        val open = platform.openLink
        if (open != null) open(SettingsRules.sitePage(strings.language, path)) else onLater(strings[titleKey])
    }
    SectionsSheet(strings["SETTINGS.title"], onDismiss) {
        Section(strings["SETTINGS.language"]) {
            // A choice that is no shipped language stands for the system language.
            val chosen = choice.takeIf { it in container.languages.codes }
            // The system row is checked exactly when chosen is null, which includes a stored code
            // that is missing from languages.codes.
            ChoiceRow(strings["SETTINGS.systemLanguage"], chosen == null) { container.chooseLanguage(null) }
            // One row per shipped code. Each gets a divider before it, because the system row
            // always comes first.
            container.languages.codes.forEach { code ->
                Divider()
                ChoiceRow(container.languages.name(code), chosen == code) { container.chooseLanguage(code) }
            }
        }
        Section(strings["SETTINGS.quality"], footer = SettingsRules.quality(state.baseProfile)) {
            // Like the format pill: the take's quality while recording, the delayed view's otherwise.
            val isTake = state.activity == Activity.recording
            val chosen = if (isTake) state.takeQuality else state.delayedQuality
            // A divider is added only between rows, so three quality choices give two dividers.
            state.qualityChoices(container.qualities).forEachIndexed { index, quality ->
                if (index > 0) Divider()
                ChoiceRow(quality.label + strings["FORMAT.resolutionUnit"], chosen == quality) {
                    // The same helper as the format pill applies the choice, here with a no-op for
                    // its third argument.
                    formatPillChoice(isTake, container.session, {}, quality)
                }
            }
        }
        Section(strings["SETTINGS.grid"]) {
            // The row ignores the new value and calls toggleGrid, so the switch always shows
            // grid.isOn as the overlays report it.
            ToggleRow(strings["SETTINGS.showGrid"], grid.isOn) { container.overlays.toggleGrid() }
            Divider()
            PickerRow(
                strings["SETTINGS.divisions"], GridSpec.Density.allCases, grid.density, { "${it.rawValue}" },
                container.overlays::setGridDensity,
            )
            Divider()
            PickerRow(
                strings["SETTINGS.strength"], GridSpec.Strength.allCases, GridSpec.Strength.nearest(grid.opacity),
                { strings[L.Console.gridStrength(it)] },
            ) { container.overlays.setGridOpacity(it.opacity) }
        }
        Section(strings["SETTINGS.sport"], footer = strings["SETTINGS.archeryNote"]) {
            // The two rows form a radio pair over practisesArchery: exactly one of them is
            // checked.
            ChoiceRow(strings["SETTINGS.sportNone"], !settings.practisesArchery) {
                container.settings.update { copy(practisesArchery = false) }
            }
            Divider()
            ChoiceRow(strings[L.Questionnaire.sport(Sport.archery)], settings.practisesArchery) {
                container.settings.update { copy(practisesArchery = true) }
            }
        }
        Section(strings["SETTINGS.otherDevices"], footer = strings["SETTINGS.otherDevicesFooter"]) {
            LinkRow(strings["SETTINGS.showOnMac"]) {
                // With a sensor, this row starts the connect flow. Without one, it shows the
                // not-yet notice under the same title.
                if (sensor != null) onConnect() else onLater(strings["SETTINGS.showOnMac"])
            }
            // The transport rows appear only when a sensor exists.
            sensor?.let { LinkRows(it) }
        }
        Section(strings["SETTINGS.privacy"], footer = strings["SETTINGS.usageStatsFooter"]) {
            // The toggle passes its new value straight to setUsageStats.
            ToggleRow(strings["SETTINGS.usageStats"], settings.usageStats, container::setUsageStats)
            Divider()
            LinkRow(strings["SETTINGS.privacyPolicy"]) { openPage("SETTINGS.privacyPolicy", "privacy") }
        }
        Section(null, footer = strings["SETTINGS.debugModeFooter"]) {
            ToggleRow(strings["SETTINGS.debugMode"], settings.debugMode) { on ->
                container.settings.update { copy(debugMode = on) }
            }
        }
        // Diagnostics appear right below the debug toggle and only while debug mode is on. Turning
        // it off removes them.
        if (settings.debugMode) Diagnostics(container.telemetry)
        Section(null) {
            LinkRow(strings["SETTINGS.support"]) { openPage("SETTINGS.support", "support") }
            Divider()
            LinkRow(strings["SETTINGS.terms"]) { openPage("SETTINGS.terms", "terms") }
        }
        Section(null, footer = strings["SETTINGS.evvirelPitch"]) {
            LinkRow(strings["SETTINGS.evvirelGet"]) {
                val open = platform.openEvviRel
                if (open != null) open() else onLater(strings["SETTINGS.evvirelGet"])
            }
        }
        // The version label sits centered at the foot of the sheet.
        Text(
            platform.versionLabel,
            Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** How the link to a console goes: its transport and, while there is one, what it sends. */
@Composable
private fun LinkRows(sensor: SensorFacade) {
    // The transport row is always shown, with its text chosen by SettingsRules for a possibly null
    // transport. The outgoing-rate row appears only while a transport exists.
    val strings = LocalStrings.current
    val state by sensor.stateFlow.collectAsState()
    val transport = state.health.transport
    Divider()
    ValueRow(strings["SENSOR.transport"], strings[SettingsRules.transport(transport)])
    if (transport != null) {
        Divider()
        ValueRow(strings["SENSOR.outgoing"], SettingsRules.outgoing(state.health.bitsPerSecond))
    }
}

/** The pipeline's figures and the device's temperature, shown in debug mode. */
@Composable
private fun Diagnostics(telemetry: PipelineTelemetry) {
    // The counters appear as plain decimal numbers. The buffer figure and the thermal key come
    // from SettingsRules.
    val strings = LocalStrings.current
    val snapshot by telemetry.snapshotFlow.collectAsState()
    Section(strings["SETTINGS.diagnostics"]) {
        ValueRow(strings["SETTINGS.buffered"], SettingsRules.buffered(snapshot))
        Divider()
        ValueRow(strings["SETTINGS.framesEncoded"], "${snapshot.framesEncoded}")
        Divider()
        ValueRow(strings["SETTINGS.framesDropped"], "${snapshot.framesDropped}")
        Divider()
        ValueRow(strings["SETTINGS.resyncs"], "${snapshot.resyncs}")
        Divider()
        ValueRow(strings["SETTINGS.thermal"], strings[SettingsRules.thermal(snapshot.thermal)])
    }
}

/**
 * The whole row is selectable with the radio role, so the checkmark is only decoration and has no
 * description.
 */
@Composable
private fun ChoiceRow(title: String, isSelected: Boolean, onSelect: () -> Unit) {
    val style = LocalStyle.current
    SectionRow(Modifier.selectable(selected = isSelected, role = Role.RadioButton, onClick = onSelect)) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        if (isSelected) Icon(AppIcons.checkmark, contentDescription = null, tint = style.palette.accent.compose())
    }
}

/**
 * toggleable passes the opposite of isOn to onChange when the row is tapped.
 */
@Composable
private fun ToggleRow(title: String, isOn: Boolean, onChange: (Boolean) -> Unit) {
    SectionRow(Modifier.toggleable(value = isOn, role = Role.Switch, onValueChange = onChange)) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The row carries the click, so the switch only shows the state.
        Switch(checked = isOn, onCheckedChange = null)
    }
}

/**
 * A read-only row with no click handling: a title on the left and a secondary-colored value on the
 * right.
 */
@Composable
private fun ValueRow(title: String, value: String) {
    SectionRow {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Link rows are marked only by the primary color and the click. They carry no icon or role.
 */
@Composable
private fun LinkRow(title: String, onClick: () -> Unit) {
    SectionRow(Modifier.clickable(onClick = onClick)) {
        Text(title, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyLarge)
    }
}

/** A titled row of segments, one per option. */
@Composable
private fun <T> PickerRow(title: String, options: List<T>, selected: T, label: (T) -> String, onPick: (T) -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // A segment is highlighted by equality with selected, so a value missing from options
            // highlights none. itemShape gives the first and last segments the rounded outer
            // corners.
            options.forEachIndexed { index, option ->
                SegmentedButton(
                    selected = option == selected,
                    onClick = { onPick(option) },
                    shape = SegmentedButtonDefaults.itemShape(index, options.size),
                ) { Text(label(option), maxLines = 1) }
            }
        }
    }
}
