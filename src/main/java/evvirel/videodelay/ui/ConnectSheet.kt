/*
 * Shows a sheet for joining a console. It reads the sensor's state flow and keeps its own Compose
 * state for the typed digits, the selected console, the scanner status, a scanned payload that has
 * not joined yet and a service named by a deep link. Side effects keep the sensor's picker open
 * only while the sheet is in composition and dismiss the sheet when the phase reports attachment.
 * They also feed deep links into the code field and retry pending work whenever the console list
 * changes. joinScanned is shared by the scan callback and that retry effect, and the private row
 * composables only render.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.SensorFacade
import evvirel.videodelay.domain.DiscoveredConsole
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.PairingCode
import evvirel.videodelay.domain.PairingPayload
import evvirel.videodelay.domain.SensorPhase
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.resources.Res
import evvirel.videodelay.ui.resources.ui_scan_camera_denied
import evvirel.videodelay.ui.resources.ui_scan_downloading
import evvirel.videodelay.ui.resources.ui_scan_unavailable
import kotlin.uuid.Uuid

/** Sheet for joining another console: lists the discovered consoles, takes a typed, scanned or
 * linked pairing code, and dismisses itself once the sensor attaches. */
@Composable
fun ConnectSheet(
    container: AppContainerApi,
    sensor: SensorFacade,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    val platform = LocalPlatform.current
    // Every emission recomposes the sheet, so the console list, the join target and the refusal
    // section always follow the latest sensor state.
    val state by sensor.stateFlow.collectAsState()
    // Only text that has passed through ConnectRules.digits is stored here, and
    // PairingCode(digits) turns it into a code or null on every recomposition.
    var digits by remember { mutableStateOf("") }
    // Holds the deviceID of the picked console, or null until a row is tapped or a linked console
    // is found.
    var selected by remember { mutableStateOf<Uuid?>(null) }
    // Set true by joinScanned when the sensor rejects a scanned payload, and cleared at the start
    // of each scan or after a successful join.
    var scanMissed by remember { mutableStateOf(false) }
    // Holds the last scanner event that is neither Scanned nor Cancelled, or Unavailable for
    // scanned text that is no pairing payload. The footer text comes from it.
    var scanStatus by remember { mutableStateOf<ScanEvent?>(null) }
    // Set by the info button; while true, ConsoleIntroSheet is drawn after the main sheet.
    var showsIntro by remember { mutableStateOf(false) }
    /** A scanned payload that did not join yet; it is tried again whenever the console list changes. */
    var pending by remember { mutableStateOf<PairingPayload?>(null) }
    /** The service a deep link names: its console is selected once it turns up. */
    var linked by remember { mutableStateOf<String?>(null) }
    // Effects started in earlier compositions call whatever onDismiss is current, without being
    // restarted when the caller passes a new lambda.
    val currentDismiss by rememberUpdatedState(onDismiss)
    // Keeps the console picker open while this sheet is showing.
    DisposableEffect(sensor) {
        // Keyed on sensor, so a different facade first closes the old picker in onDispose and then
        // opens its own.
        sensor.openPicker()
        onDispose { sensor.closePicker() }
    }
    // Closes the sheet once the sensor attaches.
    LaunchedEffect(state.phase.isAttached) {
        // The effect also runs on first composition, so a sensor that is already attached closes
        // the sheet right away.
        if (state.phase.isAttached) currentDismiss()
    }
    // A deep link fills in its code and remembers its service.
    val link by container.pairingLink.collectAsState()
    LaunchedEffect(link) {
        // A null link does nothing. A non-null one is handed back to the container through
        // pairingLinkTaken before its fields are copied.
        val payload = link ?: return@LaunchedEffect
        container.pairingLinkTaken()
        // Drops any earlier scanned payload so the retry effect does not join with it instead of
        // the linked code.
        pending = null
        digits = payload.code.text
        // Changing linked restarts the effect below, which selects that console as soon as it is
        // listed.
        linked = payload.service
    }
    // Whenever the consoles change, retries a pending payload and selects a linked console.
    LaunchedEffect(state.consoles, pending, linked) {
        // With no consoles yet, nothing is retried or selected; pending and linked are kept for
        // the next list.
        if (state.consoles.isEmpty()) return@LaunchedEffect
        // On success pending becomes null, and the rerun this triggers does nothing more. On
        // failure the same payload instance is stored again, which leaves the state unchanged, so
        // the next retry waits for the console list to change.
        pending?.let { joinScanned(sensor, { pending = it }, { scanMissed = it }, currentDismiss, { digits = it }, it) }
        val name = linked ?: return@LaunchedEffect
        // consoleID returns null while the named service is not listed. Because linked is never
        // cleared, each later change of the list selects the linked console again.
        sensor.consoleID(name)?.let { selected = it }
    }
    AdaptiveSheet(onDismiss = onDismiss, backgroundColor = style.palette.window.compose()) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.width(56.dp)) {
                    IconButton(onClick = { showsIntro = true }) {
                        Icon(AppIcons.info, contentDescription = strings["SENSOR.introAgain"])
                    }
                }
                Text(
                    strings["SENSOR.title"],
                    Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                TextButton(onClick = onDismiss) { Text(strings["ACTION.done"], fontWeight = FontWeight.SemiBold) }
            }
            Column(
                Modifier.verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp).padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                Section(
                    strings["SETTINGS.otherDevices"],
                    footer = strings["SETTINGS.otherDevicesFooter"],
                ) {
                    // Searching stands in for the list while it is empty, and a divider goes only
                    // between rows, for example one divider for two consoles.
                    if (state.consoles.isEmpty()) Searching()
                    else state.consoles.forEachIndexed { index, console ->
                        if (index > 0) Divider()
                        // A tap stores that console's deviceID; ConsoleRow turns the click off for
                        // full consoles.
                        ConsoleRow(console, isSelected = selected == console.deviceID) { selected = console.deviceID }
                    }
                }
                // A null scanner removes the scan row and its hint, but typed codes and deep links
                // still work.
                val scanner = platform.codeScanner
                Section(
                    null,
                    footer = when {
                        scanStatus == ScanEvent.Downloading -> strings.string(Res.string.ui_scan_downloading)
                        scanStatus == ScanEvent.Unavailable -> strings.string(Res.string.ui_scan_unavailable)
                        scanStatus == ScanEvent.CameraDenied -> strings.string(Res.string.ui_scan_camera_denied)
                        scanMissed -> strings["SENSOR.scanUnknown"]
                        scanner != null -> strings["SENSOR.scanHint"]
                        else -> null
                    },
                ) {
                    OutlinedTextField(
                        value = digits,
                        onValueChange = { digits = ConnectRules.digits(it) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)
                            .testTag("pairing-code"),
                        placeholder = { Text(strings["SENSOR.enterCode"]) },
                        textStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 22.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                    Divider()
                    // Joining needs both a valid code and a console to join.
                    val target = ConnectRules.target(state.consoles, selected)
                    val code = PairingCode(digits)
                    ActionRow(
                        title = strings["SENSOR.join"],
                        enabled = code != null && target != null,
                    ) { code?.let { target?.let { consoleTarget -> sensor.connect(consoleTarget, it) } } }
                    // Without a code scanner the scan row is left out.
                    if (scanner != null) {
                        Divider()
                        IconLinkRow(
                            icon = AppIcons.scan,
                            title = strings["SENSOR.scan"],
                        ) {
                            // Both flags are reset so the footer reports only the outcome of this
                            // scan.
                            scanMissed = false
                            scanStatus = null
                            scanner.scan { event ->
                                when (event) {
                                    // A scanned text that is no pairing payload is reported as unavailable.
                                    is ScanEvent.Scanned -> {
                                        scanStatus = null
                                        // PairingPayload returns null for text it cannot read;
                                        // that case reuses the scanner's Unavailable message.
                                        val payload = PairingPayload(event.text)
                                        if (payload != null) {
                                            joinScanned(sensor, { pending = it }, { scanMissed = it }, currentDismiss, { digits = it }, payload)
                                        } else scanStatus = ScanEvent.Unavailable
                                    }
                                    // A cancelled scan clears the status, and scanMissed is
                                    // already false from the start of the scan.
                                    ScanEvent.Cancelled -> scanStatus = null
                                    else -> scanStatus = event
                                }
                            }
                        }
                    }
                }
                (state.phase as? SensorPhase.refused)?.let { refusal ->
                    Section(null) {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                AppIcons.warning, contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = style.palette.warning.compose(),
                            )
                            Text(
                                strings[L.Sensor.refused(refusal.code)],
                                color = style.palette.warning.compose(),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }
            }
        }
    }
    // Closing the intro sheet only resets showsIntro; the connect sheet stays open underneath.
    if (showsIntro) ConsoleIntroSheet(null) { showsIntro = false }
}

/**
 * Placeholder for an empty console list: a small spinner with the searching text, and below it a
 * dimmed line from SENSOR.none.
 */
@Composable
private fun Searching() {
    val strings = LocalStrings.current
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            Text(strings["SENSOR.searching"], style = MaterialTheme.typography.bodyLarge)
        }
        Text(
            strings["SENSOR.none"],
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Radio-style row for one console. A full console cannot be clicked and is shown in the secondary
 * colour with SENSOR.full. Otherwise the text key is picked by L.Sensor.freeSlots from the count,
 * and the same count is formatted into it, so 2 free slots pick the key for 2 and fill in 2.
 */
@Composable
private fun ConsoleRow(console: DiscoveredConsole, isSelected: Boolean, onSelect: () -> Unit) {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    val secondary = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier.fillMaxWidth()
            .clickable(enabled = !console.isFull, role = Role.RadioButton, onClick = onSelect)
            .heightIn(min = 56.dp).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            ConnectRules.icon(console.kind),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = secondary,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                console.name,
                style = MaterialTheme.typography.bodyLarge,
                color = if (console.isFull) secondary else MaterialTheme.colorScheme.onSurface,
            )
            Text(
                if (console.isFull) strings["SENSOR.full"]
                else strings.format(L.Sensor.freeSlots(console.freeSlots), console.freeSlots),
                color = secondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The check mark depends only on isSelected, so it also appears on a console selected
        // through a deep link.
        if (isSelected) Icon(AppIcons.checkmark, contentDescription = null, tint = style.palette.accent.compose())
    }
}

/**
 * Text row used as a button; when disabled it ignores clicks and its text drops to half-alpha
 * onSurfaceVariant.
 */
@Composable
private fun ActionRow(title: String, enabled: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick)
            .heightIn(min = 48.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            title,
            color = if (enabled) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Row with an icon and a title, both in the primary colour, that is always clickable.
 */
@Composable
private fun IconLinkRow(icon: ImageVector, title: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).heightIn(min = 48.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(10.dp))
        Text(
            title,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** Joins with a scanned payload. On success the sheet leaves; otherwise the payload's code is
 * shown, the payload is kept pending and the footer reports the missed scan. */
private fun joinScanned(
    sensor: SensorFacade,
    setPending: (PairingPayload?) -> Unit,
    setScanMissed: (Boolean) -> Unit,
    dismiss: () -> Unit,
    setDigits: (String) -> Unit,
    payload: PairingPayload,
) {
    // scanned reports success as a Boolean. On true the sheet is dismissed at once, without
    // waiting for the attachment effect. On false the code is placed in the field so it can still
    // be joined by hand.
    if (sensor.scanned(payload)) {
        setPending(null)
        setScanMissed(false)
        dismiss()
    } else {
        setDigits(payload.code.text)
        setPending(payload)
        setScanMissed(true)
    }
}
