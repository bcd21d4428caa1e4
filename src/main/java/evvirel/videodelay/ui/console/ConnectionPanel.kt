/*
 * Draws the console's pairing controls (discoverability switch, invite code, QR, regeneration
 * confirm) and its live delay slider. Every composable reads the facade's `stateFlow` through
 * `collectAsState` and writes changes back only through facade calls (`setDiscoverable`,
 * `regenerateCode`, `setDelay`), so what is shown always follows what the facade holds. The QR
 * bitmap is built from `console.pairingPayload` by `container.qrCode` and remembered per payload.
 * `LargeQR` is shared by `ConnectionPanel` and `PairingDialog`. Which dialogs are open is kept in
 * local `remember` flags.
 */
package evvirel.videodelay.ui.console

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import evvirel.videodelay.application.ConsoleFacade
import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.ui.AppIcons
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.roundedStyle
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.console.ConsoleFont.tabular

import kotlin.math.roundToLong
import kotlin.ranges.rangeTo

/**
 * The discoverability toggle, the invite code, the inline QR, the large-QR dialog and the
 * confirmation for regenerating the code.
 */
@Composable
fun ConnectionPanel(container: ConsoleContainerApi) {
    val console = container.console
    // Each emission of `stateFlow` recomposes the panel, so the switch position and the shown code
    // track the facade rather than any local copy.
    val state by console.stateFlow.collectAsState()
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    val shape = RoundedCornerShape(14.dp)
    // These flags live only while the panel is in composition; they survive recomposition but are
    // reset if the panel is removed and composed again.
    var isConfirmingRegeneration by remember { mutableStateOf(false) }
    var showsLargeQR by remember { mutableStateOf(false) }

    // Clip comes before background so the fill follows the rounded corners. The border is drawn on
    // the same shape, and the padding sits inside it. `animateContentSize` smooths the height
    // change when the code block appears or disappears.
    Column(
        modifier =
            Modifier
                .width(400.dp)
                .clip(shape)
                .background(palette.panel.compose())
                .border(1.dp, palette.hairline.compose(), shape)
                .padding(20.dp)
                .animateContentSize(ConsoleMotion.curve()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The switch does not keep its own state. It calls the facade, and the new `checked` value
        // only arrives through `stateFlow` on the next emission.
        ConsoleSwitch(
            label = strings.get("CONSOLE.discoverable"),
            checked = state.isDiscoverable,
            onCheckedChange = console::setDiscoverable,
        )
        // The code, QR and regenerate button exist only while discoverable. Otherwise a single
        // hint line replaces them.
        if (state.isDiscoverable) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight with `fill = false` lets the code column give up width to the QR when
                // space is tight, without being stretched when it isn't.
                Column(
                    modifier = Modifier.weight(1.0f, fill = false),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The code stays selectable so it can be copied.
                    SelectionContainer {
                        Text(
                            state.code.text,
                            style = roundedStyle(FontWeight.SemiBold, 48.sp)
                                .copy(lineHeight = 57.sp),
                            color = palette.onGlass.compose(),
                        )
                    }
                    Text(
                        strings.get("CONSOLE.typeCode"),
                        style = ConsoleFont.callout,
                        color = palette.onGlassSecondary.compose(),
                    )
                }
                val payload = console.pairingPayload
                // The bitmap is rebuilt only when the payload differs from the last composition's
                // value. A null payload gives a null image and takes the placeholder branch below.
                val image = remember(payload) { payload?.let { container.qrCode(it) } }
                if (image != null) {
                    ConsoleHelp(strings.get("CONSOLE.enlargeQR")) {
                        Box(
                            modifier =
                                Modifier
                                    .focusRing(RoundedCornerShape(6.dp))
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(Color.White)
                                    .clickable(
                                        onClickLabel = strings.get("CONSOLE.enlargeQR"),
                                        role = Role.Button,
                                    ) { showsLargeQR = true }
                                    .padding(6.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // `FilterQuality.None` keeps module edges hard when the bitmap is
                            // scaled to 116dp instead of blurring them.
                            Image(
                                bitmap = image,
                                contentDescription = strings.get("CONSOLE.enlargeQR"),
                                modifier = Modifier.size(116.dp),
                                filterQuality = FilterQuality.None,
                            )
                        }
                    }
                    // The large dialog lives inside the image branch. If the image turns null
                    // while it is open, the dialog leaves composition but `showsLargeQR` stays
                    // true, so it opens again once an image exists.
                    if (showsLargeQR) {
                        LargeQR(
                            image = image,
                            code = state.code.text,
                            onClose = { showsLargeQR = false },
                        )
                    }
                } else {
                    // 128dp equals the 116dp image plus 6dp padding on each side, so the row keeps
                    // its height while no QR is available.
                    Spacer(Modifier.size(128.dp))
                }
            }
            // This button only raises the confirmation flag; the code is regenerated only after
            // the user confirms.
            ConsoleButton(
                text = strings.get("CONSOLE.regenerate"),
                onClick = { isConfirmingRegeneration = true },
                size = ConsoleButtonSize.small,
            )
        } else {
            Text(
                strings.get("CONSOLE.hidden"),
                style = ConsoleFont.callout,
                color = palette.onGlassSecondary.compose(),
            )
        }
    }

    if (isConfirmingRegeneration) {
        // Confirming calls `regenerateCode` directly. `isConfirmingRegeneration` is cleared only
        // in `onDismiss`.
        ConsoleConfirm(
            title = strings.get("CONSOLE.regenerateTitle"),
            message = strings.get("CONSOLE.regenerateWarning"),
            confirm = strings.get("CONSOLE.regenerateConfirm"),
            onConfirm = console::regenerateCode,
            onDismiss = { isConfirmingRegeneration = false },
        )
    }
}

/**
 * The pairing dialog: the discoverability switch and the code come from the shared
 * `ConsoleState`, the QR from the facade. While discoverable and a QR is available, the large QR
 * is shown instead of this dialog.
 */
@Composable
fun PairingDialog(
    container: ConsoleContainerApi,
    onClose: () -> Unit,
) {
    val console = container.console
    val state by console.stateFlow.collectAsState()
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    val payload = console.pairingPayload
    // The same per-payload caching as in `ConnectionPanel`, so the bitmap is not rebuilt on each
    // state emission with an unchanged payload.
    val image = remember(payload) { payload?.let { container.qrCode(it) } }

    // When discoverable with a QR available, the early return replaces this dialog with `LargeQR`,
    // and closing that closes the whole pairing flow via `onClose`. Turning the switch on
    // therefore swaps the dialog's content on the next recomposition.
    if (state.isDiscoverable && image != null) {
        LargeQR(image = image, code = state.code.text, onClose = onClose)
        return
    }
    // `usePlatformDefaultWidth = false` is needed for the fixed 400dp column width to take effect
    // instead of the platform's dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties =
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false,
            ),
    ) {
        Column(
            modifier =
                Modifier
                    .width(400.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(palette.popover.compose())
                    .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ConsoleSwitch(
                label = strings.get("CONSOLE.discoverable"),
                checked = state.isDiscoverable,
                onCheckedChange = console::setDiscoverable,
            )
            // The code itself is never shown in this form. If discoverable but no image exists
            // yet, only the switch and the done button appear.
            if (!state.isDiscoverable) {
                Text(
                    strings.get("CONSOLE.hidden"),
                    style = ConsoleFont.callout,
                    color = palette.onGlassSecondary.compose(),
                )
            }
            ConsoleButton(
                text = strings.get("ACTION.done"),
                onClick = onClose,
                kind = ConsoleButtonKind.prominent,
                size = ConsoleButtonSize.large,
            )
        }
    }
}

/**
 * The enlarged QR for a second device to scan, with the code below it. Clicking the QR or the
 * done button closes it.
 */
@Composable
private fun LargeQR(
    image: ImageBitmap,
    code: String,
    onClose: () -> Unit,
) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // The requester is remembered so the same instance is attached to the column and handed to
    // `LargeQrFocusRequest` across recompositions.
    val focus = remember { FocusRequester() }

    Dialog(
        onDismissRequest = onClose,
        properties =
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false,
            ),
    ) {
        // `focusRequester` precedes `focusable` so a request lands on this column. Once it holds
        // focus, `onPreviewKeyEvent` sees keys before its children do.
        Column(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(palette.popover.compose())
                    .focusRequester(focus)
                    .focusable()
                    .onPreviewKeyEvent(
                        remember(onClose) {
                            { event: KeyEvent ->
                                // Escape closes the dialog.
                                if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                                    onClose()
                                    // Returning true consumes Escape; any other key returns false
                                    // and continues to normal handling.
                                    true
                                } else {
                                    false
                                }
                            }
                        },
                    )
                    .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The white box with 20dp padding gives a light margin around the QR. A click anywhere
            // on it closes the dialog.
            Box(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .clickable(onClick = onClose)
                        .padding(20.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // `sizeIn` caps the image at 520dp and `aspectRatio(1.0f)` keeps it square, so
                // smaller windows shrink it evenly.
                Image(
                    bitmap = image,
                    contentDescription = null,
                    modifier =
                        Modifier
                            .sizeIn(maxWidth = 520.dp, maxHeight = 520.dp)
                            .aspectRatio(1.0f),
                    filterQuality = FilterQuality.None,
                )
            }
            Text(
                code,
                style = roundedStyle(FontWeight.SemiBold, 56.sp),
                color = palette.onGlass.compose(),
            )
            ConsoleButton(
                text = strings.get("ACTION.done"),
                onClick = onClose,
                kind = ConsoleButtonKind.prominent,
                size = ConsoleButtonSize.large,
            )
        }
        // This receives the same requester that is attached to the column above.
        LargeQrFocusRequest(focus)
    }
}

/**
 * The live delay slider in console styling. It covers the session's minimum to maximum delay in
 * whole seconds, and a dragged value is written to the console only when its rounded second
 * differs from the current global delay.
 */
@Composable
fun DelaySlider(
    console: ConsoleFacade,
    modifier: Modifier = Modifier,
) {
    val state by console.stateFlow.collectAsState()
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    // Bounds come from the session's limits, converted to seconds as floats.
    val range = SessionState.minimumDelay.seconds.toFloat()..SessionState.maximumDelay.seconds.toFloat()
    // The label uses rounded seconds, e.g. a global delay of 2.6s reads as 3.
    val value = L.Console.seconds(state.globalDelay.seconds.roundToLong()).let {
        strings.format(it, state.globalDelay.seconds.roundToLong())
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            AppIcons.clockThin,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = palette.onGlassSecondary.compose(),
        )
        Text(strings.get("CONSOLE.delay"), style = ConsoleFont.body, color = palette.onGlass.compose())
        ConsoleSlider(
            value = state.globalDelay.seconds.toFloat(),
            onValueChange = { picked ->
                val whole = picked.roundToLong()
                if (whole != console.state.globalDelay.seconds.roundToLong()) {
                    console.setDelay(TickSpan.seconds(whole))
                }
            },
            range = range,
            steps = (range.endInclusive - range.start).toInt() + 1,
            description = strings.get("CONSOLE.delay"),
            valueText = value,
            modifier = Modifier.weight(1.0f),
        )
        // The fixed 56dp width and tabular digits keep the slider's width steady as the label's
        // digits change.
        Text(
            value,
            style = ConsoleFont.title3Medium.tabular(),
            color = palette.onGlass.compose(),
            textAlign = TextAlign.End,
            modifier = Modifier.width(56.dp),
        )
    }
}
