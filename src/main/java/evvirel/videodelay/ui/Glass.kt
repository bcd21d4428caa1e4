package evvirel.videodelay.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/** Fully rounded capsule shape; the default shape for [controlGlass]. */
val CapsuleShape: Shape = RoundedCornerShape(50)

/**
 * Glass look for control surfaces: a translucent fill with a tint, a
 * top-weighted highlight-to-clear gradient, and a highlight rim + soft drop
 * shadow. With reduced transparency it falls back to a solid fill and a plain
 * border.
 */
fun Modifier.controlGlass(style: Style, shape: Shape = CapsuleShape): Modifier {
    val p = style.palette
    // Reduced transparency returns early with an opaque fill and a 1dp border, so no shadow, tint
    // or gradient is drawn.
    if (style.reduceTransparency) {
        return this.clip(shape)
            .background(p.solidControl.compose())
            .border(1.dp, p.onGlassSecondary.compose(), shape)
    }
    // Darkness is judged from the red channel of the solid control colour alone, below 0.5
    // counting as dark. Every alpha choice below branches on this one flag.
    val dark = p.solidControl.red < 0.5
    // Translucent fill: lighter on dark palettes, denser on light ones.
    val fill = p.solidControl.compose().copy(alpha = if (dark) 0.46f else 0.62f)
    // The drop shadow is applied before clip so it draws outside the shape. Placed after clip, it
    // would be cut away.
    return this
        .dropShadow(
            shape,
            Shadow(
                radius = 12.dp,
                color = Color.Black.copy(alpha = 0.22f),
                offset = DpOffset(0.dp, 3.dp),
            ),
        )
        .clip(shape)
        .background(fill)
        .background(p.glassTint.compose())
        .background(Brush.verticalGradient(0f to Color.White.copy(alpha = if (dark) 0.10f else 0.22f), 0.6f to Color.Transparent))
        .border(
            0.75.dp,
            Brush.linearGradient(
                0f to Color.White.copy(alpha = if (dark) 0.40f else 0.75f),
                0.5f to Color.White.copy(alpha = if (dark) 0.08f else 0.25f),
                1f to Color.White.copy(alpha = if (dark) 0.22f else 0.55f),
            ),
            shape,
        )
}

/** A circular glass well, e.g. for icon buttons. */
fun Modifier.circleGlass(style: Style): Modifier = controlGlass(style, CircleShape)

/**
 * Press interaction for glass controls: a light press-dim that animates in and
 * out. Uses a ripple-free [clickable] so the only on-glass effect is the dim,
 * which stacks over [controlGlass].
 */
@Composable
fun Modifier.glassPress(
    onClick: () -> Unit,
    enabled: Boolean = true,
    role: Role = Role.Button,
): Modifier {
    // The interaction source is remembered so the same instance feeds both the pressed state and
    // clickable across recompositions. A new instance each time would lose the press.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // The dim eases between 1 and 0.7 over 120 ms in both directions.
    val dim by animateFloatAsState(
        targetValue = if (pressed) 0.7f else 1f,
        animationSpec = tween(120),
        label = "glass.press",
    )
    // Layer order matters: graphicsLayer sits outside clickable, so the alpha dims everything this
    // modifier wraps. With a dim of 0.7 while pressed, a glass fill at 0.46 alpha shows at about
    // 0.32.
    return this
        .graphicsLayer { alpha = dim }
        .clickable(interactionSource = source, indication = null, enabled = enabled, role = role, onClick = onClick)
}
