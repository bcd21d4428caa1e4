/*
 * Shows a dark intro sheet for joining a console, with an animated picture at the top, then a
 * title and body, two icon-led lines, a main button and an optional skip button. ConsoleIntroSheet
 * lays out the content, and both buttons end by calling onDismiss; the main button invokes onJoin
 * first when it is given. ConsoleIntroPicture runs an endless dash animation and fits a fixed 180
 * × 112 drawing into its canvas. It passes the animated phase to drawArrangement, which draws the
 * links, phones, console and tiles, and calls drawArcher for each filled tile.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings
import kotlin.math.min

/**
 * Explainer sheet for joining a console. Illustrates the many-camera → console arrangement
 * with thin line art in the accent colour, then offers to join or to skip.
 *
 * `onJoin` null: the main button reads "Done" and only closes the sheet; the skip button is hidden.
 */
@Composable
fun ConsoleIntroSheet(
    onJoin: (() -> Unit)?,
    onDismiss: () -> Unit
) = AlwaysDark {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    AdaptiveSheet(
        onDismiss = onDismiss,
        backgroundColor = palette.canvas.compose()
    ) {
        // verticalScroll lets the whole content scroll when the sheet is shorter than the picture,
        // text and buttons together.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 24.dp)
                .padding(top = 14.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        ) {
            ConsoleIntroPicture(
                Modifier
                    .fillMaxWidth()
                    .height(150.dp)
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    strings.get("SENSOR.introTitle"),
                    color = palette.onGlass.compose(),
                    style = systemStyle(FontWeight.Bold, 20.sp)
                )
                Text(
                    strings.get("SENSOR.introBody"),
                    color = palette.onGlassSecondary.compose(),
                    style = systemStyle(FontWeight.Normal, 16.sp)
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                IntroLine(AppIcons.android, strings.get("SENSOR.introCamera"))
                IntroLine(AppIcons.mac, strings.get("SENSOR.introConsole"))
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // onJoin runs before onDismiss, so the join action starts while the sheet is still
                // shown; when onJoin is null, the safe call does nothing and the button only
                // closes the sheet.
                Button(
                    onClick = {
                        onJoin?.invoke()
                        onDismiss()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = palette.accent.compose())
                ) {
                    Text(
                        strings.get(if (onJoin == null) "ACTION.done" else "SENSOR.introJoin"),
                        style = systemStyle(FontWeight.SemiBold, 17.sp)
                    )
                }
                // The skip button exists only alongside a join action, since without one the main
                // button already just closes the sheet.
                if (onJoin != null) TextButton(onClick = onDismiss) {
                    Text(
                        strings.get("SENSOR.introLater"),
                        color = palette.accent.compose(),
                        style = systemStyle(FontWeight.Medium, 17.sp)
                    )
                }
            }
        }
    }
}

/**
 * Draws one icon-and-text row; the icon is decorative (null contentDescription) because the text
 * carries the meaning.
 */
@Composable
private fun IntroLine(icon: ImageVector, text: String) {
    val palette = LocalStyle.current.palette
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A fixed 22 dp slot keeps the text of every row starting at the same x, whatever the
        // icon's shape, and the 2 dp top padding together with Alignment.Top keeps the icon level
        // with the first line when the text wraps.
        Box(Modifier.width(22.dp).padding(top = 2.dp), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = palette.accent.compose()
            )
        }
        Text(
            text,
            color = palette.onGlassSecondary.compose(),
            style = systemStyle(FontWeight.Normal, 16.sp)
        )
    }
}

// picture coordinates in a 180 × 112 box: phone tops, and where each connected phone's link arrives
private val phoneTops = listOf(4f, 32f, 60f, 88f)
/**
 * Three arrivals against four phone tops means zip yields three links, so the fourth phone (top
 * 88) and the fourth tile are drawn as dashed placeholders; arrival heights 34, 46 and 58 all fall
 * inside the console's 20 to 76 span.
 */
private val arrivals = listOf(34f, 46f, 58f)

/**
 * thin-line art: phones on the left with links running to tiles on a console. Only as many phones as
 * there are arrivals are connected; the rest are drawn dashed. Dashes on the links flow continuously.
 * The art is scaled to fit the canvas and centred.
 */
@Composable
private fun ConsoleIntroPicture(modifier: Modifier) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    
    val accent = palette.accent.compose()
    val muted = palette.accentMuted.compose()
    val onGlassSecondary = palette.onGlassSecondary.compose()
    
    val transition = rememberInfiniteTransition("links")
    // The phase runs from 0 to 7, which is exactly one 4-on, 3-off dash period, so the restart
    // every 583 ms is seamless; that is about 12 picture units of movement per second.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 7f,
        animationSpec = infiniteRepeatable(tween(583, easing = LinearEasing), RepeatMode.Restart),
        label = "dash"
    )
    
    val description = strings.get("SENSOR.introPicture")
    // Canvas has no semantics of its own, so the picture's spoken description is attached through
    // the modifier.
    Canvas(
        modifier = modifier.semantics {
            contentDescription = description
        }
    ) {
        val box = Size(180f, 112f)
        // The smaller ratio fits the whole box without distortion; for a 360 × 150 px canvas, unit
        // is min(2, 1.34) = 1.34, so the art spans about 241 × 150 px.
        val unit = min(size.width / box.width, size.height / box.height)
        // The offsets centre the scaled art; in the example, left is (360 − 241) / 2 ≈ 59.5 px and
        // top is 0.
        translate(
            left = (size.width - box.width * unit) / 2,
            top = (size.height - box.height * unit) / 2
        ) {
            // Scaling about Offset.Zero after translating keeps the box's origin at the centred
            // corner; the default centre pivot would shift the art. Stroke widths scale too, so a
            // 1-unit line is 1.34 px in the example.
            scale(unit, unit, pivot = Offset.Zero) {
                drawArrangement(phase, accent, muted, onGlassSecondary)
            }
        }
    }
}

private fun DrawScope.drawArrangement(
    phase: Float,
    accent: Color,
    muted: Color,
    onGlassSecondary: Color
) {
    // A static 2-on, 2-off dash with phase 0 marks placeholder phones and tiles.
    val outline = Stroke(width = 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(2f, 2f), 0f))
    // Feeding the negated, growing phase shifts the pattern along the path direction, so dashes
    // appear to travel from each phone toward the console.
    val flow = Stroke(
        width = 1.3f,
        cap = StrokeCap.Round,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 3f), -phase)
    )

    // signal links first: curves leaving the right of each connected phone and converging on the
    // console; phones without an arrival get no link
    (phoneTops zip arrivals).forEach { (top, arrival) ->
        val curve = Path().apply {
            // Each link starts at the phone's right edge (x 6 + 12 = 18), halfway down its 20-unit
            // height.
            moveTo(18f, top + 10f)
            // The first control point keeps the start height and the second keeps the arrival
            // height, so the curve leaves and enters horizontally; it ends at x 97, one unit short
            // of the console outline at 98.
            cubicTo(55f, top + 10f, 65f, arrival, 97f, arrival)
        }
        // Links are drawn before the phones, so each phone's fill covers the rounded start cap of
        // its link.
        drawPath(curve, accent, style = flow)
    }

    // phones: connected ones filled and outlined, the rest hollow and dashed
    phoneTops.forEachIndexed { index, top ->
        if (index < arrivals.size) {
            val phoneCorner = CornerRadius(2.5f, 2.5f)
            // The muted fill goes down first and the accent outline is drawn over it, so the edge
            // stays crisp; tiles use the same order.
            drawRoundRect(muted, topLeft = Offset(6f, top), size = Size(12f, 20f), cornerRadius = phoneCorner)
            drawRoundRect(accent, topLeft = Offset(6f, top), size = Size(12f, 20f), cornerRadius = phoneCorner, style = Stroke(1f))
        } else {
            drawRoundRect(
                onGlassSecondary,
                topLeft = Offset(6f, top),
                size = Size(12f, 20f),
                cornerRadius = CornerRadius(2.5f, 2.5f),
                style = outline
            )
        }
    }

    // console: a monitor outline with a neck and base below it
    drawRoundRect(
        onGlassSecondary,
        topLeft = Offset(98f, 20f),
        size = Size(78f, 56f),
        cornerRadius = CornerRadius(4f, 4f),
        style = Stroke(1f)
    )
    // Halving the palette's own alpha keeps any translucency it already has, so 0.6 becomes 0.3;
    // the neck (x 128 to 146) and base (x 118 to 156) are both centred on x 137, the console's
    // middle.
    drawRect(onGlassSecondary.copy(alpha = onGlassSecondary.alpha * 0.5f), topLeft = Offset(128f, 76f), size = Size(18f, 5f))
    drawRoundRect(
        onGlassSecondary.copy(alpha = onGlassSecondary.alpha * 0.5f),
        topLeft = Offset(118f, 81f),
        size = Size(38f, 2.5f),
        cornerRadius = CornerRadius(1f, 1f)
    )

    // console tiles: one per connected phone, each showing an archer
    val tiles = listOf(Offset(102f, 24f), Offset(138f, 24f), Offset(102f, 49f), Offset(138f, 49f))
    // Four fixed tiles of 34 × 23 sit inside the console's 98 to 176 by 20 to 76 area, with a
    // 2-unit gap between them; tiles with an index of arrivals.size or more have no connected
    // phone.
    tiles.forEachIndexed { index, tile ->
        if (index >= arrivals.size) {
            // no phone connected to this tile: dashed empty placeholder
            drawRoundRect(
                onGlassSecondary,
                topLeft = tile,
                size = Size(34f, 23f),
                cornerRadius = CornerRadius(2f, 2f),
                style = outline
            )
        } else {
            drawRoundRect(muted, topLeft = tile, size = Size(34f, 23f), cornerRadius = CornerRadius(2f, 2f))
            drawRoundRect(accent, topLeft = tile, size = Size(34f, 23f), cornerRadius = CornerRadius(2f, 2f), style = Stroke(1f))
            // The archer's centre is offset by half the tile's width and about half its height.
            drawArcher(Offset(tile.x + 17f, tile.y + 12f), accent)
        }
    }
}

/**
 * The figure spans from y − 8 (top of the head) to y + 7 (foot) and out to x + 8 at the bow's
 * bulge, so within a tile it reaches from tile.y + 4 to tile.y + 19 and out to tile.x + 25, inside
 * the 34 × 23 tile.
 */
private fun DrawScope.drawArcher(centre: Offset, accent: Color) {
    val stroke = Stroke(width = 1f, cap = StrokeCap.Round)
    drawCircle(accent, radius = 2f, center = Offset(centre.x, centre.y - 6f), style = stroke)
    Path().apply {
        moveTo(centre.x, centre.y - 4f); lineTo(centre.x, centre.y + 7f)
        moveTo(centre.x, centre.y - 2f); lineTo(centre.x + 7f, centre.y - 2f)
        moveTo(centre.x + 6f, centre.y - 7f)
        // The quadratic bow peaks at x + 8 at its midpoint, found as 0.25 × 6 + 0.5 × 10 + 0.25 ×
        // 6, and is symmetric about the arm line at y − 2.
        quadraticTo(centre.x + 10f, centre.y - 2f, centre.x + 6f, centre.y + 3f)
    }.let { drawPath(it, accent, style = stroke) }
}
