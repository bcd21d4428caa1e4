/*
 * Draws the console's left sidebar from the console's state flow: one row per emplacement, a
 * connected count and, when the container allows it, a checklist of local cameras. The rows hold
 * no state of their own. Each emission of the state flow recomposes the sidebar, and user actions
 * go back only through the console's disconnect and setCamera calls. DeviceSidebarRules supplies
 * each emplacement's link text and dot colour, and ConsoleHelp wraps every row with its help text.
 */
package evvirel.videodelay.ui.console

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.AppIcons
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.glassPress
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * Left column: the show/hide toggle, the Emplacements with their connected
 * count, and, where the container lists them, the local cameras with a
 * checkbox each.
 */
@Composable
fun DeviceSidebar(
    container: ConsoleContainerApi,
    modifier: Modifier = Modifier,
    toggle: @Composable () -> Unit = {}
) {
    val console = container.console
    // Collecting the flow here means every new console state recomposes the whole sidebar,
    // including every row below.
    val state by console.stateFlow.collectAsState()
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    Column(modifier.background(palette.panel.compose())) {
        // The toggle sits at the end of a bar of the window's bar height.
        Box(
            Modifier
                .fillMaxWidth()
                .height(BAR_HEIGHT)
                .padding(end = 8.dp),
            contentAlignment = Alignment.CenterEnd
        ) { toggle() }
        Text(
            strings.get("CONSOLE.devices"),
            Modifier
                .padding(start = 14.dp, top = 2.dp, bottom = 5.dp)
                .semantics { heading() },
            color = palette.onGlassSecondary.compose(),
            style = ConsoleFont.sectionHeader
        )
        Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Rows follow the order of EmplacementID.allCases, one per case, so free emplacements
            // still get a row.
            for (id in EmplacementID.allCases) {
                // The lambda captures this row's id, so pressing Disconnect on a row disconnects
                // only that emplacement.
                DeviceRow(id, state.emplacements[id]) { console.disconnect(id) }
            }
        }
        // The count is formatted in the current language.
        val count = state.connectedCount
        // The count is used twice: L.Console.connected(count) picks the string key, and the same
        // count is then the format argument.
        Text(
            strings.format(L.Console.connected(count), count),
            Modifier.padding(start = 16.dp, top = 12.dp),
            color = palette.onGlassSecondary.compose(),
            style = ConsoleFont.callout
        )
        // When the container does not list local cameras, the sidebar ends after the connected
        // count.
        if (container.listsLocalCameras) {
            Text(
                strings.get("CONSOLE.localCameras"),
                Modifier
                    .padding(start = 14.dp, top = 18.dp, bottom = 5.dp)
                    .semantics { heading() },
                color = palette.onGlassSecondary.compose(),
                style = ConsoleFont.sectionHeader
            )
            // An empty camera list shows a single placeholder line instead of an empty column.
            if (state.cameras.isEmpty()) {
                Text(
                    strings.get("CONSOLE.noLocalCameras"),
                    Modifier.padding(start = 16.dp),
                    color = palette.onGlassSecondary.compose(),
                    style = ConsoleFont.callout
                )
            } else {
                Column(
                    Modifier.padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    for (camera in state.cameras) {
                        val chosen = camera.id in state.chosenCameras
                        // An unavailable row must look like one.
                        val available = chosen || state.canShow(camera.id)
                        // onToggle sends the opposite of the chosen value read in this
                        // composition. For example, a chosen camera sends setCamera(id, false). A
                        // chosen row always counts as available, so it can still be unticked when
                        // canShow would refuse it.
                        CameraRow(
                            camera.name,
                            chosen,
                            available,
                            onToggle = { console.setCamera(camera.id, !chosen) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * One local camera: a checkbox row that toggles it.
 */
@Composable
private fun CameraRow(name: String, chosen: Boolean, available: Boolean, onToggle: () -> Unit) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // The same ink colours the webcam glyph and the name, so both switch to the accent colour
    // together when the camera is chosen.
    val ink = if (chosen) palette.accent.compose() else palette.onGlassSecondary.compose()
    // The help text says why an unavailable, dimmed row does nothing.
    ConsoleHelp(
        if (available) strings.get("CONSOLE.localCameraShow") else strings.get("CONSOLE.localCameraFull"),
        Modifier.fillMaxWidth()
    ) {
    // A dimmed row is also disabled, because enabled follows available. Role.Checkbox with the
    // chosen value gives the row a checked state for accessibility. onValueChange ignores the
    // value it is given and calls onToggle, which works out the new value from chosen.
    Row(
        Modifier
            .fillMaxWidth()
            .alpha(if (available) 1.0f else 0.4f)
            .clip(RoundedCornerShape(6.dp))
            .toggleable(
                chosen,
                enabled = available,
                role = Role.Checkbox,
                onValueChange = { onToggle() }
            )
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox glyph.
        Box(
            Modifier
                .size(14.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(if (chosen) palette.accent.compose() else Color.Transparent)
                .border(1.dp, if (chosen) palette.accent.compose() else palette.onGlassSecondary.compose(), RoundedCornerShape(3.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The checkmark is drawn only for a chosen camera. It has no description because the
            // toggleable state already reports checked.
            if (chosen) {
                Icon(AppIcons.checkmark, contentDescription = null, tint = Color.White, modifier = Modifier.size(11.dp))
            }
        }
        Icon(AppIcons.webcam, contentDescription = null, tint = ink, modifier = Modifier.size(13.dp))
        // weight(1f) gives the name the rest of the row's width, so a long name is cut to one line
        // with an ellipsis.
        Text(name, Modifier.weight(1f), color = ink, maxLines = 1, overflow = TextOverflow.Ellipsis, style = ConsoleFont.body)
    }
    }
}

/** One row of the device list: colour dot, label, origin glyph, Disconnect affordance. */
@Composable
private fun DeviceRow(id: EmplacementID, emplacement: Emplacement, onDisconnect: () -> Unit) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // Occupancy controls three things: the accent ink, the muted background and whether the
    // Disconnect icon appears.
    val occupied = emplacement.link.isOccupied
    val ink = if (occupied) palette.accent.compose() else palette.onGlassSecondary.compose()
    // The link-state text is computed here for the help text and again for the semantics below, so
    // both always say the same thing.
    ConsoleHelp(DeviceSidebarRules.linkState(emplacement, strings), Modifier.fillMaxWidth()) {
    Row(
        Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // With mergeDescendants the row's dot, label and glyphs are read as one
                // accessibility node that carries this state description.
                stateDescription = DeviceSidebarRules.linkState(emplacement, strings)
            }
            .clip(RoundedCornerShape(7.dp))
            .background(if (occupied) palette.accentMuted.compose() else Color.Transparent)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot's colour comes from the link alone, through DeviceSidebarRules.colour.
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(DeviceSidebarRules.colour(emplacement.link, palette).compose())
        )
        // The label is the raw id, a middle dot and the emplacement name. When the name is empty,
        // the localized "free" string takes its place.
        Text(
            "${id.rawValue} · ${emplacement.name.ifEmpty { strings.get("CONSOLE.free") }}",
            Modifier.weight(1f),
            color = ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = ConsoleFont.body
        )
        // Origin glyph: a local camera, or the orientation of a carrying device.
        val peer = emplacement.link.peer
        // When neither branch matches, the row shows no origin glyph.
        when {
            // The local-camera check comes first, so a local camera peer shows the webcam glyph
            // even if its link is also carrying.
            peer?.isLocalCamera == true -> Icon(AppIcons.webcam, null, Modifier.size(13.dp), palette.onGlassSecondary.compose())
            emplacement.link.isCarrying -> {
                // Rotations that are multiples of 180 pick the landscape glyph and others pick the
                // phone glyph. For example, 0 and 180 give landscape, while 90 and 270 give the
                // phone.
                val sideways = emplacement.rotation % 180L == 0L
                Icon(if (sideways) AppIcons.landscape else AppIcons.iphone, null, Modifier.size(13.dp), palette.onGlassSecondary.compose())
            }
        }
        if (occupied) {
            // The Disconnect icon appears only on occupied rows. Unlike the other glyphs it has a
            // content description, because it is the row's only pressable part.
            Icon(
                AppIcons.disconnect, strings.get("CONSOLE.disconnect"),
                Modifier.size(16.dp).clip(CircleShape).glassPress(onDisconnect),
                tint = palette.onGlassSecondary.compose()
            )
        }
    }
    }
}
