/*
 * Builds two Compose pieces for asking the user to rate the app: a small round star button and a
 * full-screen prompt that it can lead to. The button only forwards taps to its callback and the
 * usage reporter; it does not show the prompt itself. The prompt layers a dismissing scrim under a
 * tap-swallowing card. Remembered animatables run a one-time fade and star pop, while an infinite
 * transition drives the ray rotation and glow pulse. `drawRays` paints the rotating backdrop
 * inside the card's Canvas, and `RateColors` supplies the gold tones shared by the rays, glow,
 * star and button.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.UsageReporter
import evvirel.videodelay.ui.localization.LocalStrings
import kotlinx.coroutines.launch

/**
 * The "Rate this app" icon control — an outline star on a glass circle. Tapping calls [onAsk]
 * and then reports the tap via [UsageReporter.tappedStar].
 */
@Composable
fun RateAppButton(usage: UsageReporter, isEnabled: Boolean, onAsk: () -> Unit) {
    // The shared style supplies both the glass background and the icon tint, so the button follows
    // the rest of the glass controls.
    val style = LocalStyle.current
    val s = LocalStrings.current
    // The label is set once as the Box's content description while the Icon's is null, so a screen
    // reader announces the control a single time.
    val label = s["RATE.button"]
    val shape = CircleShape
    // Modifier order matters here: the 0.35 alpha dims everything below it when disabled, and
    // `clip` comes before `glassPress`, so anything `glassPress` draws stays inside the circle.
    Box(
        modifier = Modifier
            .size(44.dp)
            .alpha(if (isEnabled) 1.0f else 0.35f)
            .controlGlass(style, shape)
            .clip(shape)
            .glassPress(onClick = { onAsk(); usage.tappedStar() }, enabled = isEnabled)
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center
    ) {
        // The 22 dp icon sits centred in the 44 dp circle, leaving 11 dp of glass on each side.
        Icon(
            Icons.Rounded.StarOutline,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = style.palette.onGlass.compose()
        )
    }
}

/**
 * The "leave a star" prompt — a full-screen overlay. A scrim tap or back press fires [dismiss];
 * the card's own surface is a `clickable` with no indication over the scrim's clickable, so taps
 * inside it never reach the scrim. The primary gold button reports the store opening
 * ([UsageReporter.tappedStore]), fires [rate] and then [dismiss]; the text button just dismisses.
 */
@Composable
fun RateAppPrompt(usage: UsageReporter, rate: () -> Unit, dismiss: () -> Unit) {
    val s = LocalStrings.current
    val platform = LocalPlatform.current
    platform.BackHandler(true, dismiss)

    // Remembered so recomposition does not restart them; the start values make the first frame
    // invisible and the star 40% of its size.
    val alpha = remember { Animatable(0f) }
    val starScale = remember { Animatable(0.4f) }
    // Keyed on Unit, this runs once each time the prompt enters composition. The fade runs in a
    // child coroutine, so its 220 ms overlaps the 600 ms star pop instead of delaying it.
    LaunchedEffect(Unit) {
        // Fade the overlay in.
        launch { alpha.animateTo(1f, tween(220)) }
        // One gentle pop: 0.4 → 1.15 → 1.0.
        starScale.animateTo(1.15f, tween(420))
        // `animateTo` suspends until it finishes, so this settle step starts only after the
        // overshoot to 1.15 completes.
        starScale.animateTo(1.0f, tween(180))
    }

    // A slow rotation for the rays and a pulse for the star's glow, both looping while the
    // prompt is shown.
    val inf = rememberInfiniteTransition("rate")
    // Swings between 0.5 and 0.9 over 1200 ms each way; multiplied by 0.6 in the glow brush, the
    // gold alpha moves between 0.30 and 0.54.
    val glow by inf.animateFloat(
        0.5f, 0.9f,
        infiniteRepeatable(tween(1200), RepeatMode.Reverse),
        label = "rate.glow"
    )
    // With the default restart mode the value jumps from 360 back to 0, which looks the same, so
    // the turn appears continuous at 12 degrees per second.
    val turn by inf.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(30000, 0, LinearEasing)),
        label = "rate.turn"
    )

    // Each clickable gets its own source and a null indication, so neither the scrim nor the card
    // shows press feedback.
    val scrimSource = remember { MutableInteractionSource() }
    val panelSource = remember { MutableInteractionSource() }
    // Alpha is applied before the background, so the 0.6 black scrim fades in together with the
    // card. The scrim stays clickable during the fade. `maxHeight` drives the star size: at 800
    // dp, 0.22 gives 176 dp, which is clamped to 130 dp; at 300 dp it gives 66 dp, which is raised
    // to 72 dp.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .alpha(alpha.value)
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(interactionSource = scrimSource, indication = null, onClick = dismiss)
    ) {
        // The star scales with the available height, clamped to 72–130 dp.
        val starSize = (maxHeight * 0.22f).coerceIn(72.dp, 130.dp)
        // Scrolls when the frame is too small for the card.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 28.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 360 dp cap keeps the card narrow on wide screens. Only taps inside the card's
            // bounds are absorbed, and taps anywhere else fall through to the scrim.
            Column(
                Modifier
                    .widthIn(max = 360.dp)
                    // Swallows taps so they don't reach the scrim.
                    .clickable(
                        interactionSource = panelSource,
                        indication = null,
                        onClick = {}
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The star with rotating rays behind it.
                Box(
                    Modifier
                        .size(starSize)
                        .padding(bottom = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // `requiredSize` ignores the Box's constraints, and the overflow is centred,
                    // so the star sits in the middle of the rays. With a 100 dp star the canvas is
                    // 200 dp and each ray reaches 100 dp from the centre. Declared before the
                    // Icon, the rays draw behind the star and rotate about the canvas centre.
                    Canvas(
                        Modifier
                            .requiredSize(starSize * 2)    // overflows the box
                            .rotate(turn),
                        onDraw = { drawRays(size) }
                    )
                    // `scale` precedes `drawBehind`, so the glow grows and shrinks with the star's
                    // pop. The glow radius is 0.7 of the icon's smaller side, so a 100 dp star
                    // gets a 70 dp glow that spills past its 50 dp half-width.
                    Icon(
                        Icons.Rounded.Star,
                        contentDescription = null,
                        modifier = Modifier
                            .size(starSize)
                            .scale(starScale.value)
                            .drawBehind {
                                // A pulsing gold glow behind the star.
                                drawCircle(
                                    brush = Brush.radialGradient(
                                        listOf(
                                            RateColors.gold.copy(alpha = glow * 0.6f),
                                            Color.Transparent
                                        ),
                                        center = center,
                                        radius = size.minDimension * 0.7f
                                    )
                                )
                            },
                        tint = RateColors.goldTop
                    )
                }
                // The title and note are looked up through `LocalStrings`, so their text follows
                // the active localization.
                Text(
                    s["RATE.title"],
                    modifier = Modifier.padding(top = 14.dp, bottom = 10.dp),
                    style = roundedStyle(FontWeight.ExtraBold, 30.sp),
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
                // An explicit 21 sp line height keeps wrapped lines of the 15 sp note evenly
                // spaced.
                Text(
                    s["RATE.note"],
                    modifier = Modifier.padding(bottom = 24.dp),
                    style = roundedStyle(FontWeight.Normal, 15.sp).copy(lineHeight = 21.sp),
                    color = Color.White.copy(alpha = 0.8f),
                    textAlign = TextAlign.Center
                )
                // Gold pill. Dark ink on the gold so the label stays legible at ExtraBold weight.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 50.dp)
                        .clip(CapsuleShape)
                        .background(
                            Brush.verticalGradient(listOf(RateColors.gold, RateColors.goldBottom))
                        )
                        .glassPress(
                            onClick = { usage.tappedStore(); rate(); dismiss() },
                            role = Role.Button
                        )
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // `RateColors.ink` on the gold gradient keeps the label readable. The shadow
                    // is offset 1 px down with a 2 px blur.
                    Text(
                        s["RATE.now"],
                        style = roundedStyle(FontWeight.ExtraBold, 17.sp).copy(
                            // A faint bright shadow under the label.
                            shadow = Shadow(
                                RateColors.goldTop.copy(alpha = 0.4f),
                                Offset(0f, 1f),
                                2f
                            )
                        ),
                        color = RateColors.ink,
                        textAlign = TextAlign.Center
                    )
                }
                // The 44 dp minimum height keeps a usable touch target. The top padding comes
                // before `glassPress`, so the 4 dp gap above is not part of the button and taps
                // there are absorbed by the card.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 44.dp)
                        .padding(top = 4.dp)
                        .glassPress(onClick = dismiss, role = Role.Button),
                    contentAlignment = Alignment.Center
                ) {
                    // No `textAlign` is needed, because the Box's centre alignment positions the
                    // label.
                    Text(
                        s["RATE.later"],
                        style = roundedStyle(FontWeight.Bold, 15.sp),
                        color = Color.White.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}

/**
 * The rotating backdrop's rays: 18 narrow 8° wedges, one every 20° around the canvas centre,
 * filled with a gold radial gradient that fades out toward the rim.
 */
private fun DrawScope.drawRays(size: Size) {
    // Uses half the smaller side, so on a 260 × 300 canvas the rays span a circle of radius 130
    // centred on the canvas.
    val radius = size.minDimension / 2
    // The gradient radius is the rays' radius times √2. With radius 130 it reaches about 183.8, so
    // the 0.14 alpha holds to about 55 and fades to zero by about 129, just inside the arc's rim
    // at 130.
    val wedge = Brush.radialGradient(
        0.30f to RateColors.gold.copy(alpha = 0.14f),
        0.70f to RateColors.gold.copy(alpha = 0.0f),
        center = Offset(size.width / 2, size.height / 2),
        radius = radius * 1.4142135f // corner distance, so wedges fill to the canvas edge
    )
    // There are 18 steps of 20°, which cover the full 360°. Each 8° wedge leaves a 12° gap before
    // the next.
    repeat(18) { i ->
        val start = i * 20f - 90f
        // `drawArc` measures 0° at three o'clock and turns clockwise, so the −90 offset puts the
        // first wedge at twelve o'clock; starts run −90, −70, …, 250. With `useCenter` true each
        // arc is a pie slice. The square bounds keep the arcs circular on a non-square canvas.
        drawArc(
            brush = wedge,
            startAngle = start,
            sweepAngle = 8f,
            useCenter = true,
            topLeft = Offset(size.width / 2 - radius, size.height / 2 - radius),
            size = Size(radius * 2, radius * 2)
        )
    }
}
