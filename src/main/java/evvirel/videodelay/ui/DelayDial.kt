package evvirel.videodelay.ui

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import evvirel.videodelay.domain.L
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.domain.TickSpan
import evvirel.videodelay.domain.swiftRounded
import evvirel.videodelay.ui.localization.LocalStrings
import kotlin.math.abs
import kotlin.math.floor

/**
 * The **delay dial**: a whole-second readout with a unit label, flanked by −/+ step buttons.
 *
 * The value can be changed three ways — the −/+ buttons, a vertical swipe on the dial, and the
 * accessibility progress action — each clamped by `DelayDialRules` and committed when done.
 */
@Composable
fun DelayDial(
    delay: TickSpan,
    maximum: TickSpan,
    isEnabled: Boolean,
    onChange: (TickSpan) -> Unit,
    /** An adjustment has finished and should be committed. */
    onCommit: () -> Unit,
) {
    val t = LocalStyle.current
    val strings = LocalStrings.current
    // The readout, the state phrase and the progress value all use this whole-second figure, so
    // screen readers announce exactly what is displayed.
    val seconds = DelayDialRules.wholeSeconds(delay)

    // The remembered handlers below read the latest delay/max/callbacks through these states.
    val delayState = rememberUpdatedState(delay)
    val maxState = rememberUpdatedState(maximum)
    val onChangeState = rememberUpdatedState(onChange)
    val onCommitState = rememberUpdatedState(onCommit)

    // The swipe's accumulated-drag anchor, reset on end.
    var dragAnchor by remember { mutableStateOf<Double?>(null) }
    // The delay the swipe has reached so far; each step goes on from it, not from the last
    // recomposed delay.
    var swipeDelay by remember { mutableStateOf(delay) }
    // One swipe entry corresponds to 18 dp of vertical travel, converted to pixels for the current
    // screen density.
    val rowHeightPx = with(LocalDensity.current) { 18.dp.toPx() }
    val onGlass = t.palette.onGlass.compose()

    fun apply(candidate: TickSpan): Boolean {
        val clamped = DelayDialRules.clamp(candidate, maxState.value)
        // Returning false when clamping leaves the value unchanged stops callers from committing a
        // no-op, for example pressing + while already at the maximum.
        if (clamped == delayState.value) return false
        onChangeState.value(clamped)
        return true
    }

    fun step(seconds: Double) {
        // A button step commits at once because it is a single discrete adjustment, while a swipe
        // commits only on release.
        if (apply(TickSpan.seconds(delayState.value.seconds + seconds))) onCommitState.value()
    }

    Row(
        modifier = Modifier
            .alpha(if (isEnabled) 1f else 0.4f)
            .controlGlass(t)
            // Vertical swipe to adjust: one entry = one whole second, accumulated
            // bidirectionally (up raises, down lowers); commits on release.
            .pointerInput(isEnabled) {
                // The pointerInput block restarts whenever isEnabled changes, so turning the dial
                // off ends any gesture detection in progress.
                if (!isEnabled) return@pointerInput
                detectVerticalDragGestures(
                    onDragStart = { dragAnchor = 0.0; swipeDelay = delayState.value },
                    onDragEnd = {
                        if (dragAnchor != null) {
                            dragAnchor = null
                            onCommitState.value()
                        }
                    },
                    onDragCancel = {
                        if (dragAnchor != null) {
                            dragAnchor = null
                            onCommitState.value()
                        }
                    },
                    onVerticalDrag = { change, dragAmountY ->
                        change.consume()
                        val anchor = dragAnchor ?: 0.0
                        DialSwipeSpec.steps(anchor, dragAmountY, rowHeightPx).forEach { entry ->
                            swipeDelay = dialSwipeAdjusted(entry, swipeDelay, maxState.value)
                            apply(swipeDelay)
                        }
                        dragAnchor = anchor + dragAmountY
                    },
                )
            }
            .semantics(mergeDescendants = true) {
                // The spoken word drives the state phrase.
                contentDescription = strings["DELAY.label"]
                val delayWord = L.Delay.spoken(seconds)
                stateDescription = strings.format(delayWord, seconds)
                // Stepped semantics; the range runs from the session minimum to the maximum.
                progressBarRangeInfo = ProgressBarRangeInfo(
                    current = seconds.toFloat(),
                    range = SessionState.minimumDelay.seconds.toFloat()..maximum.seconds.toFloat(),
                    steps = (maximum.seconds - SessionState.minimumDelay.seconds).toInt() - 1,
                )
                // With the dial disabled no setProgress action is registered, so accessibility
                // services expose the value read-only.
                if (isEnabled) {
                    setProgress { value ->
                        if (apply(TickSpan.seconds(value.swiftRounded()))) onCommitState.value()
                        // The action reports handled even when the value was clamped to the
                        // current one, so nothing changes and nothing is committed.
                        true
                    }
                }
            }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StepButton(AppIcons.minus, isEnabled) { step(-1.0) }
        // A bare display: the readout itself is not focusable.
        Column(
            modifier = Modifier
                .widthIn(min = 52.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                seconds.toString(),
                color = onGlass,
                style = roundedStyle(FontWeight.SemiBold, 30.sp).copy(lineHeight = 32.sp),
            )
            // Unit label, tracked and pulled up 2 dp toward the number.
            Text(
                text = strings["DELAY.seconds"],
                modifier = Modifier.offset(y = -2.dp),
                color = t.palette.onGlassSecondary.compose(),
                style = systemStyle(FontWeight.SemiBold, 9.sp).copy(
                    letterSpacing = 1.4.sp,
                    lineHeight = 10.sp,
                ),
            )
        }
        StepButton(AppIcons.plus, isEnabled) { step(1.0) }
    }
}

@Composable
private fun StepButton(icon: ImageVector, isEnabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .glassPress(onClick, isEnabled),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = LocalStyle.current.palette.onGlass.compose(),
            modifier = Modifier.size(16.dp),
        )
    }
}

/** One whole-second step of a swipe on the dial: up raises, down lowers. */
private enum class DialSwipe(val seconds: Double) { up(1.0), down(-1.0) }

/** Splits swipe travel into steps, one per row of travel crossed. */
private object DialSwipeSpec {
    /** The steps crossed moving [dragY] pixels on from [anchor] pixels of travel. */
    fun steps(anchor: Double, dragY: Float, rowPx: Float): List<DialSwipe> {
        val from = floor(anchor / rowPx).toInt()
        val to = floor((anchor + dragY) / rowPx).toInt()
        return List(abs(to - from)) { if (to < from) DialSwipe.up else DialSwipe.down }
    }
}

/** The delay one swipe step away from [delay], within the dial's range. */
private fun dialSwipeAdjusted(entry: DialSwipe, delay: TickSpan, max: TickSpan): TickSpan =
    DelayDialRules.clamp(TickSpan.seconds(delay.seconds + entry.seconds), max)
