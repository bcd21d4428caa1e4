/*
 * Launches a coroutine that animates a visibility fraction up to fully shown (1f) over 250
 * milliseconds.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns the launched Job without waiting for it, and cancelling the receiving scope stops the
 * animation.
 */
private fun CoroutineScope.animateShown(shown: Animatable<Float, AnimationVector1D>) = launch {
    shown.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 250),
    )
}
