/*
 * Draws the console's pairing section from the console's state flow. A switch sets
 * discoverability. When discoverable, the panel shows the pairing code, an optional QR image, the
 * free slot count and a regenerate button; otherwise it shows a short note. User actions go back
 * only through console.setDiscoverable and console.regenerateCode. Regenerating takes two steps:
 * the button only raises a local flag, and the dialog that the flag shows is where regenerateCode
 * is called.
 */
package evvirel.videodelay.ui.console

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.localization.LocalStrings

/** The Pairing section: discoverability, the pairing code (or a note that it is hidden), and the free slots. */
@Composable
fun PairingPanel(container: ConsoleContainerApi, modifier: Modifier = Modifier) {
    val console = container.console
    // collectAsState recomposes the panel on each new value from stateFlow, so every branch below
    // reflects the latest emitted state.
    val state by console.stateFlow.collectAsState()
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette

    // Whether the confirmation for regenerating the code is shown.
    var isConfirmingRegeneration by remember { mutableStateOf(false) }

    // The caller's modifier comes first, then the size animation, then padding, so the 40 dp
    // padding is part of the animated size. Showing or hiding the code block eases over 200 ms
    // instead of jumping.
    Column(
        modifier.animateContentSize(tween(200)).padding(40.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The switch's position comes from state, not from local state, so a toggle only shows
        // once the console emits the new isDiscoverable.
        ConsoleSwitch(
            strings.get("CONSOLE.discoverable"),
            state.isDiscoverable,
            { console.setDiscoverable(it) },
        )

        // Everything about the code itself (digits, QR, free slots, regenerate button) exists only
        // in this branch, so none of it is composed while hidden.
        if (state.isDiscoverable) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(40.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The code itself, selectable, in large tabular digits.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    SelectionContainer {
                        Text(
                            state.code.text,
                            color = palette.onGlass.compose(),
                            style =
                                TextStyle(
                                    fontSize = 88.sp,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = FontFamily.Monospace,
                                    fontFeatureSettings = "tnum",
                                ),
                        )
                    }
                    Text(
                        strings.get("CONSOLE.typeCode"),
                        color = palette.onGlassSecondary.compose(),
                        style = ConsoleFont.callout,
                    )
                }

                // The same pairing as a QR code, when a payload is available.
                val payload = console.pairingPayload
                // Keyed on the payload, so the QR image is rebuilt only when the payload changes,
                // not on every recomposition; a null payload gives a null image.
                val qr = remember(payload) { payload?.let { container.qrCode(it) } }
                if (qr != null) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            Modifier.clip(RoundedCornerShape(8.dp)).background(Color.White).padding(10.dp)
                        ) {
                            Image(
                                qr,
                                null,
                                // No resampling: every module stays sharp.
                                Modifier.size(176.dp),
                                filterQuality = FilterQuality.None,
                            )
                        }
                        Text(
                            strings.get("CONSOLE.scanCode"),
                            color = palette.onGlassSecondary.compose(),
                            style = ConsoleFont.callout,
                        )
                    }
                } else {
                    // Reserves the same footprint as the white QR box, 176 + 2 × 10 padding = 196
                    // dp, so the code keeps its place in the row when no QR is available.
                    Spacer(Modifier.size(196.dp))
                }
            }

            // The same freeCount is passed to L.Console.slotsFree and as the format argument.
            Text(
                strings.format(L.Console.slotsFree(state.freeCount), state.freeCount),
                color = palette.onGlassSecondary.compose(),
                style = ConsoleFont.callout,
            )

            // Only opens the confirmation; nothing changes on the console until the dialog's
            // confirm action runs.
            ConsoleButton(strings.get("CONSOLE.regenerate"), onClick = { isConfirmingRegeneration = true })
        } else {
            Text(
                strings.get("CONSOLE.hidden"),
                color = palette.onGlassSecondary.compose(),
                textAlign = TextAlign.Center,
                style = ConsoleFont.callout,
                modifier = Modifier.widthIn(max = 360.dp),
            )
        }
    }

    // Emitted outside the Column, so the dialog takes no part in the column's layout or size
    // animation. The flag lives in remember and is cleared here only through onDismiss; onConfirm
    // calls regenerateCode without touching it.
    if (isConfirmingRegeneration) {
        ConsoleConfirm(
            title = strings.get("CONSOLE.regenerateTitle"),
            message = strings.get("CONSOLE.regenerateWarning"),
            confirm = strings.get("CONSOLE.regenerateConfirm"),
            onConfirm = { console.regenerateCode() },
            onDismiss = { isConfirmingRegeneration = false },
        )
    }
}
