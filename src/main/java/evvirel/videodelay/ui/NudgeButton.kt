/*
 * Draws a 44 dp round button that calls onStep when pressed. Touch handling goes to NudgeGesture
 * and accessibility to nudgeSemantics, and both receive the same State that holds the latest
 * callback. The gesture handler also receives a composition-bound coroutine scope, so any
 * coroutine launched in it is cancelled when the button leaves the composition.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Round icon button that steps a value through [onStep] and reports [label] to accessibility. */
@Composable
internal fun Nudge(icon: ImageVector, label: String, onStep: () -> Unit) {
    val p = LocalStyle.current.palette
    val scope = rememberCoroutineScope()
    // Keeps the gesture handler calling the latest callback without restarting it.
    val step = rememberUpdatedState(onStep)
    Box(
        Modifier
            .size(44.dp)
            .background(p.accentMuted.compose(), CircleShape)
            .nudgeSemantics(label, step)
            .pointerInput(Unit) {
                // pointerInput is keyed on Unit, so this block and its gesture object are not
                // recreated on recomposition. That is why the callback arrives as a State rather
                // than as onStep itself.
                val gesture = NudgeGesture(scope, step)
                // awaitEachGesture runs the gesture's invoke once for every gesture and starts
                // waiting again when that gesture ends.
                awaitEachGesture { with(gesture) { invoke() } }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The icon has no description because the label is already supplied by nudgeSemantics on
        // the Box.
        Icon(icon, contentDescription = null, Modifier.size(20.dp), tint = p.accent.compose())
    }
}
