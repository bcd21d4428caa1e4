/*
 * Shows a small pill with a record-coloured dot and a live caption. Once setup has started, the
 * caption adds the current delay for this emplacement in whole seconds. The dot fades in and out
 * through an infinite transition unless reduce motion is set, in which case it stays fully opaque.
 * The caption is rebuilt from state on every recomposition.
 */
package evvirel.videodelay.ui.console

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.console.ConsoleFont.tabular
import evvirel.videodelay.ui.localization.LocalStrings
import kotlin.math.roundToLong

@Composable
internal fun LivePill(state: ConsoleState, id: EmplacementID, modifier: Modifier) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    val reduceMotion = LocalReduceMotion.current

    // With reduce motion on, no transition is created at all. Turning motion back on starts a
    // fresh transition from alpha 1.
    val pulse = if (reduceMotion) {
        1f
    } else {
        val transition = rememberInfiniteTransition(label = "console.live")
        // Alpha runs from 1 down to 0.35 over ConsoleMotion.livePulse and then back again, because
        // of Reverse, so the dot never jumps.
        transition.animateFloat(
            initialValue = 1f,
            targetValue = 0.35f,
            animationSpec = infiniteRepeatable(
                animation = tween(ConsoleMotion.livePulse, easing = EaseInOut),
                repeatMode = RepeatMode.Reverse
            ),
            label = "console.live.dot"
        ).value
    }

    // The first padding lies outside the console material and the second lies inside it, giving a
    // 10dp margin and 10×5dp inner spacing.
    Row(
        modifier = modifier
            .padding(10.dp)
            .consoleMaterial()
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Alpha is applied before clip and background, so it fades the whole filled dot.
        Box(
            modifier = Modifier
                .size(7.dp)
                .alpha(pulse)
                .clip(CircleShape)
                .background(style.palette.record.compose())
        )
        // Before setup has started, only the bare live label is shown.
        val live = if (state.setup.hasStarted) {
            // roundToLong rounds to the nearest second, with halves going up: 2.5 s reads as 3 and
            // 2.4 s as 2. The same number picks the plural form and fills its placeholder.
            val delaySeconds = state.delay(id).seconds.roundToLong()
            strings["CONSOLE.live"] + " · " +
                strings.format(L.Console.seconds(delaySeconds), delaySeconds)
        } else {
            strings["CONSOLE.live"]
        }
        // Tabular figures keep the pill's width steady as the seconds change.
        Text(
            text = live,
            style = ConsoleFont.captionSemibold.tabular(),
            color = style.palette.onGlass.compose()
        )
    }
}
