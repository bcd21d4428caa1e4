/*
 * Shared Compose controls for the console screens: a button, a switch, a stepped slider, a confirm
 * dialog, a tooltip wrapper, a glass background and two layout modifiers that report only part of
 * a child's size. Colours come from the palette in LocalStyle, converted with compose(). The
 * switch animation reads LocalReduceMotion and snaps instead of tweening when it is set. Keyboard
 * focus is shown through a FocusRing from rememberFocusRing: its modifier goes on the focusable
 * element, and its shown flag decides whether an accent outline is painted. The switch and slider
 * are controlled: they never store their own value and only report new values through their
 * callbacks.
 */
package evvirel.videodelay.ui.console

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.CapsuleShape
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.glassPress
import evvirel.videodelay.ui.localization.LocalStrings

import kotlin.math.roundToInt

// the shared console controls

/** when true, animations snap instead of tweening */
val LocalReduceMotion = staticCompositionLocalOf { false }

/**
 * Sizes in dp; the switch canvas scales its knob and inset from SWITCH_HEIGHT, so changing the
 * height keeps the proportions.
 */
private const val SWITCH_WIDTH = 54f
private const val SWITCH_HEIGHT = 24f
private const val SLIDER_HEIGHT = 18f
/**
 * Slider knob and rail sizes in dp; KNOB_WIDTH is used both for hit-testing and for drawing, so
 * the two stay in step.
 */
private const val KNOB_WIDTH = 20f
private const val KNOB_HEIGHT = 16f
private const val TRACK_HEIGHT = 6f

/**
 * Size picks padding, font and corner shape, and kind picks fill and default text colour; a
 * non-null textColor overrides the kind's ink.
 */
@Composable
fun ConsoleButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: ConsoleButtonKind = ConsoleButtonKind.bordered,
    size: ConsoleButtonSize = ConsoleButtonSize.regular,
    enabled: Boolean = true,
    textColor: Color? = null,
) {
    val c = LocalStyle.current.palette

    val (hpad, vpad, font) = when (size) {
        ConsoleButtonSize.small -> Triple(8.dp, 2.dp, ConsoleFont.mac(FontWeight.Normal, 11.sp, 14.sp))
        ConsoleButtonSize.regular -> Triple(10.dp, 4.dp, ConsoleFont.body)
        ConsoleButtonSize.large -> Triple(14.dp, 6.dp, ConsoleFont.body)
        ConsoleButtonSize.extraLarge -> Triple(18.dp, 9.dp, ConsoleFont.body)
    }

    val shape = when (size) {
        ConsoleButtonSize.small -> RoundedCornerShape(5.dp)
        ConsoleButtonSize.regular -> RoundedCornerShape(7.dp)
        // Large and extra-large buttons become full capsules, while the two smaller sizes keep
        // fixed corner radii.
        ConsoleButtonSize.large, ConsoleButtonSize.extraLarge -> CapsuleShape
    }

    val fill = when (kind) {
        ConsoleButtonKind.prominent -> c.accent.compose()
        ConsoleButtonKind.bordered -> c.onGlass.compose().copy(alpha = 0.10f)
    }

    val ink = textColor ?: when (kind) {
        ConsoleButtonKind.prominent -> Color.White
        ConsoleButtonKind.bordered -> c.onGlass.compose()
    }

    // The focus ring comes before alpha and clip, so dimming a disabled button does not fade the
    // ring and the clip does not cut it off; padding comes last, so it only sets the gap around
    // the text.
    Box(
        modifier = modifier
            .focusRing(shape)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(shape)
            .background(fill)
            .glassPress(onClick = onClick, enabled = enabled)
            .padding(horizontal = hpad, vertical = vpad),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = ink,
            style = font,
            maxLines = 1,
            textAlign = TextAlign.Center,
        )
    }
}

/** keyboard focus ring */
@Composable
fun Modifier.focusRing(shape: Shape): Modifier {
    val c = LocalStyle.current.palette
    val ring = rememberFocusRing()
    return border(
        width = 2.5.dp,
        color = if (ring.shown) c.accent.compose().copy(alpha = 0.7f) else Color.Transparent,
        shape = shape,
    ).then(ring.modifier)
}

/** accent ring for views that handle focus themselves */
@Composable
fun rememberFocusRing(): FocusRing = remember { FocusRing() }

/**
 * The whole row, label included, is one toggleable, so tapping the label flips the switch too;
 * onCheckedChange receives the new value and the caller must feed it back as checked.
 */
@Composable
fun ConsoleSwitch(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    labelStyle: TextStyle = ConsoleFont.title3,
) {
    val c = LocalStyle.current.palette

    val reduceMotion = LocalReduceMotion.current
    // position runs from 0 (off) to 1 (on) over 200 ms, or jumps at once under reduced motion; it
    // drives both the track colour blend and the knob offset.
    val position by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = if (reduceMotion) snap() else tween(200),
        label = "console.switch",
    )

    val interaction = remember { MutableInteractionSource() }
    val ring = rememberFocusRing()

    // ring.modifier sits before toggleable, so the ring follows the focus that toggleable's
    // focusable node receives.
    Row(
        modifier = Modifier
            .then(ring.modifier)
            .toggleable(
                value = checked,
                interactionSource = interaction,
                indication = null, // the knob is the feedback
                role = Role.Switch,
                onValueChange = onCheckedChange,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = label,
            style = labelStyle,
            color = c.onGlass.compose(),
        )

        val offTone = c.onGlass.compose().copy(alpha = 0.16f)

        val onTone = c.accent.compose()

        Canvas(
            modifier = Modifier
                .size(width = SWITCH_WIDTH.dp, height = SWITCH_HEIGHT.dp)
                // focus rim around the switch
                .border(
                    width = 2.5.dp,
                    color = if (ring.shown) onTone.copy(alpha = 0.7f) else Color.Transparent,
                    shape = CapsuleShape,
                ),
        ) {
            // switch metrics are in 24ths of the drawn height
            val unit = size.height / SWITCH_HEIGHT

            drawRoundRect(
                color = lerp(offTone, onTone, position),
                cornerRadius = CornerRadius(size.height / 2f),
            )
            // the knob slides.
            val knob = Size(32f * unit, 20f * unit)
            val inset = 2f * unit
            // Knob travel is the width minus the knob and both insets, for example 54 − 32 − 4 =
            // 18 units, so x moves from 2 units when off to 20 units when on.
            val x = inset + (size.width - knob.width - 2f * inset) * position

            drawRoundRect(
                color = Color.White.copy(alpha = 0.92f),
                topLeft = Offset(x, inset),
                size = knob,
                cornerRadius = CornerRadius(knob.height / 2f),
            )
        }
    }
}

/**
 * steps counts positions including both ends, so steps = 5 gives five stops; every value sent to
 * onValueChange has been snapped and clamped to the range.
 */
@Composable
fun ConsoleSlider(
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChange: (Float) -> Unit,
    description: String,
    valueText: String,
    modifier: Modifier = Modifier,
) {
    val c = LocalStyle.current.palette

    // updated so dragging doesn't restart the gesture handler
    val latestOnValueChange by rememberUpdatedState(onValueChange)
    val latestValue by rememberUpdatedState(value)

    val span = range.endInclusive - range.start
    // With a range of 0..10 and steps = 5, stepSize is 2.5, giving stops at 0, 2.5, 5, 7.5 and 10;
    // with steps of 1 or less, the step is the whole span and only the two ends remain.
    val stepSize = if (steps > 1) span / (steps - 1) else span

    // Only used for drawing; a value outside the range pins the knob to an end, and a zero span
    // puts it at the start.
    val fraction = if (span > 0) ((value - range.start) / span).coerceIn(0f, 1f) else 0f

    // Rounds to the nearest stop and then clamps: with stepSize 2.5, raw 6.4 gives 2.56, which
    // rounds to index 3, so the result is 7.5.
    fun snapped(raw: Float): Float {
        // A zero-width range has a single position, its start.
        val index = if (stepSize > 0f) ((raw - range.start) / stepSize).roundToInt() else 0
        return (range.start + index * stepSize).coerceIn(range.start, range.endInclusive)
    }

    val ring = rememberFocusRing()

    val focus = remember { FocusRequester() }

    // the rail endpoints inset for the knob's half so the drawn knob can never overhang the modifier's bounds
    fun fromX(x: Float, width: Float, knob: Float): Float {
        // The floor of 1 prevents division by zero or by a negative number when the slider is no
        // wider than the knob.
        val track = (width - knob).coerceAtLeast(1f)
        // x is measured against the knob centre: for a 120 px width and a 20 px knob, x = 70 gives
        // (70 − 10) / 100 = 0.6 of the span.
        val f = ((x - knob / 2f) / track).coerceIn(0f, 1f)
        return snapped(range.start + f * span)
    }

    val accent = c.accent.compose()

    val rest = c.onGlass.compose().copy(alpha = 0.10f)

    val tick = c.onGlass.compose().copy(alpha = 0.23f)

    Canvas(
        modifier = modifier
            .height(SLIDER_HEIGHT.dp)
            .semantics {
                contentDescription = description
                stateDescription = valueText
                progressBarRangeInfo =
                    ProgressBarRangeInfo(value, range, (steps - 2).coerceAtLeast(0))
                // Accessibility services can set any target; it is snapped like a drag before it
                // is passed on, and true reports that the action was handled.
                setProgress { target ->
                    latestOnValueChange(snapped(target)); true
                }
            }
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Each arrow press moves exactly one step from the value last passed in, and
                // snapped clamps it, so repeated presses stop at the ends.
                val current = latestValue
                val next = when (event.key) {
                    // Key-up and unlisted keys return false, so they continue to other handlers;
                    // only the listed keys are consumed.
                    Key.DirectionRight, Key.DirectionUp -> current + stepSize
                    Key.DirectionLeft, Key.DirectionDown -> current - stepSize
                    Key.MoveHome -> range.start
                    Key.MoveEnd -> range.endInclusive
                    else -> return@onKeyEvent false
                }
                latestOnValueChange(snapped(next))
                true
            }
            .then(ring.modifier)
            .focusRequester(focus)
            .focusable()
            // Each press sets the value at once, then every drag move updates it; the change is
            // read through State so the latest callback is used.
            .pointerInput(range, steps) {
                // Converted with the pointer scope's density, which gives the same pixels as knobW
                // in the draw block.
                val knobPx = KNOB_WIDTH.dp.toPx()

                awaitEachGesture {
                    val down = awaitFirstDown()
                    // Taking focus on touch lets arrow keys adjust the slider right after it is
                    // dragged.
                    // Focus failure is ignored so the drag still proceeds.
                    runCatching { focus.requestFocus() }
                    // size here is the pointer-input node's measured size, so hit-testing uses the
                    // same width that the canvas draws into.
                    latestOnValueChange(fromX(down.position.x, size.width.toFloat(), knobPx))
                    // Each move is consumed, so enclosing scrollables or drag handlers do not also
                    // react to the same pointer.
                    drag(down.id) { change ->
                        change.consume()
                        latestOnValueChange(fromX(change.position.x, size.width.toFloat(), knobPx))
                    }
                }
            },
    ) {
        // The knob occupies the top 16 dp of the 18 dp height, with the rail centred on it; the
        // remaining space holds the tick dots, whose centres sit 7 dp below the rail centre.
        val knobW = KNOB_WIDTH.dp.toPx()

        val knobH = KNOB_HEIGHT.dp.toPx()

        val midY = knobH / 2f

        val trackH = TRACK_HEIGHT.dp.toPx()

        // the knob rides inset, so the rail uses the same travel as fromX
        val trackW = size.width - knobW

        // fraction 0 puts the knob's left edge at 0, and fraction 1 puts its right edge flush with
        // the canvas.
        val knobX = fraction * trackW

        // slider ticks: one dot per step at the inset rail
        if (steps > 1) {
            val dot = 2.dp.toPx()
            repeat(steps) { i ->
                val x = knobW / 2f + trackW * i / (steps - 1)
                drawCircle(
                    color = tick,
                    radius = dot / 2f,
                    center = Offset(x, midY + 7.dp.toPx()),
                )
            }
        }

        // The pale rail spans the full width, and the accent fill is drawn over it up to the knob
        // centre.
        drawRoundRect(
            color = rest,
            topLeft = Offset(0f, midY - trackH / 2f),
            size = Size(size.width, trackH),
            cornerRadius = CornerRadius(trackH / 2f),
        )

        drawRoundRect(
            color = accent,
            topLeft = Offset(0f, midY - trackH / 2f),
            size = Size(knobX + knobW / 2f, trackH),
            cornerRadius = CornerRadius(trackH / 2f),
        )

        if (ring.shown) {
            val expand = 2.5.dp.toPx()
            // Drawn before the knob as a capsule that extends 2.5 dp beyond each side of it, so
            // only a rim shows around the knob.
            drawRoundRect(
                color = accent.copy(alpha = 0.7f),
                topLeft = Offset(knobX - expand, -expand),
                size = Size(knobW + 2f * expand, knobH + 2f * expand),
                cornerRadius = CornerRadius((knobH + 2f * expand) / 2f),
            )
        }

        // A faint dark copy shifted down by 0.5 dp, painted under the white knob, works as its
        // shadow.
        drawRoundRect(
            color = Color.Black.copy(alpha = 0.25f),
            topLeft = Offset(knobX, 0.5.dp.toPx()),
            size = Size(knobW, knobH),
            cornerRadius = CornerRadius(knobH / 2f),
        )
        drawRoundRect(
            color = Color.White.copy(alpha = 0.92f),
            topLeft = Offset(knobX, 0f),
            size = Size(knobW, knobH),
            cornerRadius = CornerRadius(knobH / 2f),
        )
    }
}

/**
 * A confirm/cancel alert; confirming also dismisses it.
 */
@Composable
fun ConsoleConfirm(
    title: String,
    message: String?,
    confirm: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    val c = LocalStyle.current.palette
    val focus = remember { FocusRequester() }
    val shape = RoundedCornerShape(18.dp)

    // Turning off the platform width lets the fixed 304 dp column decide the dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .width(304.dp)
                .dropShadow(shape, Shadow(24.dp, Color.Black.copy(alpha = 0.4f), offset = DpOffset(0.dp, 8.dp)))
                .clip(shape)
                .background(c.popover.compose())
                .border(1.dp, c.hairline.compose(), shape)
                .focusRequester(focus)
                .focusable()
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                        onDismiss()
                        true
                    } else {
                        false
                    }
                }
                .padding(horizontal = 16.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = ConsoleFont.mac(FontWeight.Bold, 13.sp, 16.sp),
                color = c.onGlass.compose(),
                modifier = Modifier.padding(horizontal = 6.dp),
            )
            if (message != null) {
                Text(
                    text = message,
                    style = ConsoleFont.body,
                    color = c.onGlass.compose(),
                    modifier = Modifier.padding(horizontal = 6.dp),
                )
            }
            // An empty 8 dp box; combined with the 6 dp gaps on both sides, it puts 20 dp between
            // the message and the buttons.
            Box(Modifier.height(8.dp))
            DialogChoice(
                text = confirm,
                ink = c.record.compose(),
                fill = c.record.compose().copy(alpha = 0.22f),
            ) {
                // onConfirm runs first, so the action happens before the dismiss callback.
                onConfirm()
                onDismiss()
            }
            DialogChoice(
                text = strings.get("ACTION.cancel"),
                ink = c.onGlass.compose(),
                fill = c.onGlass.compose().copy(alpha = 0.10f),
                onClick = onDismiss,
            )
        }
        // Receives the column's FocusRequester, which the column needs to hold focus for its
        // Escape handler.
        ConfirmFocusRequest(focus)
    }
}

/** full-bleed choice button; shared styling for the confirm alert's two rows */
@Composable
private fun DialogChoice(text: String, ink: Color, fill: Color, onClick: () -> Unit) {
    // Every row gets the capsule shape, used for the focus ring, the clip and the fill.
    val shape = CapsuleShape
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .focusRing(shape)
            .clip(shape)
            .background(fill)
            .glassPress(onClick)
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, style = ConsoleFont.body, color = ink, maxLines = 1)
    }
}

/**
 * Dark translucent glass material: a black base under a faint white wash.
 */
fun Modifier.consoleMaterial(shape: Shape = CapsuleShape): Modifier = this
    .clip(shape)
    .background(Color.Black.copy(alpha = 0.32f))
    .background(Color.White.copy(alpha = 0.10f))

/** hover help for a control */
@Composable
fun ConsoleHelp(text: String, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The tooltip opens below its anchor, with colours taken from the popover palette; its state
    // is remembered per call.
    val c = LocalStyle.current.palette
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Below),
        tooltip = {
            PlainTooltip(
                containerColor = c.popover.compose(),
                contentColor = c.onGlass.compose(),
            ) { Text(text, style = ConsoleFont.callout) }
        },
        state = rememberTooltipState(),
        modifier = modifier,
        content = content,
    )
}

/** measures the child at its unbounded width but reports only a leading fraction of it */
fun Modifier.foldWidth(fraction: Float): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minWidth = 0, maxWidth = Constraints.Infinity))
    // The child is placed at 0,0 at its full width, and only the reported width shrinks: a 200 px
    // child with fraction 0.25 reports 50 px. Fractions above 1 are clamped to maxWidth, and
    // negative ones to 0.
    val width = (placeable.width * fraction).roundToInt().coerceIn(0, constraints.maxWidth)
    layout(width, placeable.height) { placeable.place(0, 0) }
}

/** vertical sibling: reports a fraction of the child's unbounded-height measure */
fun Modifier.foldHeight(fraction: Float): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
    // Works like foldWidth but on height: the child keeps its full height at 0,0, and only the
    // fraction, clamped to maxHeight, is reported to the parent.
    val height = (placeable.height * fraction).roundToInt().coerceIn(0, constraints.maxHeight)
    layout(placeable.width, height) { placeable.place(0, 0) }
}
