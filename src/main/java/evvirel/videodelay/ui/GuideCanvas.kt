/*
 * Draws guide lines and an optional grid over a video rectangle, and hosts the surface where
 * guides are drawn, selected and edited. OverlayLayer only displays; GuideCanvas adds pointer
 * input through GuideCanvasGestureHandler, which shares the draft-guide state that the canvas
 * renders and reads the latest rect, selection and callbacks through rememberUpdatedState holders.
 * GuidePalette centers a row of color swatches and a delete button on an anchor taken from the
 * selected guide, and calls the editor directly. In each part, guide endpoints become pixel
 * positions through GuideGeometry.point relative to the given video rect.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.localization.LocalStrings
import kotlin.math.roundToInt
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** Read-only overlay of the optional grid and the saved guides over the video. */
@Composable
fun OverlayLayer(
    grid: GridSpec,
    guides: GuideSet,
    palette: Palette,
    videoRect: Rect?,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn before the video has a laid-out, non-empty area; returning here means no
    // Canvas is emitted at all.
    if (videoRect == null || videoRect.isEmpty) return
    Canvas(modifier = modifier.fillMaxSize()) {
        // The grid is painted first so every guide drawn after it lands on top.
        if (grid.isOn) {
            drawGrid(grid, palette, videoRect)
        }
        // Butt caps stop each saved line exactly at its endpoints; only the editing canvas uses
        // round caps.
        guides.guides.forEach { guide ->
            drawLine(
                palette.guideColor(guide.colorIndex).compose().copy(alpha = 0.9f),
                GuideGeometry.point(guide.a, videoRect),
                GuideGeometry.point(guide.b, videoRect),
                strokeWidth = 2.dp.toPx(),
                cap = StrokeCap.Butt,
            )
        }
    }
}

/** Draws the grid lines inside [rect], each over a slightly wider dark shadow line. */
private fun DrawScope.drawGrid(grid: GridSpec, palette: Palette, rect: Rect) {
    // Stroke width and shadow strength both grow with opacity: at opacity 0.5 the line is 1 +
    // 0.5·2 = 2 px and the shadow alpha is (0.3 + 0.25)·0.45 ≈ 0.25.
    val width = (1 + grid.opacity * 2).toFloat()
    val color = palette.grid.compose().copy(alpha = grid.opacity.toFloat())
    val shadow = Color.Black.copy(alpha = ((0.3 + grid.opacity * 0.5) * 0.45).toFloat())
    // The loop draws divisions − 1 interior lines in each direction, so 3 divisions gives lines at
    // 1/3 and 2/3 of the rect, and 1 or fewer draws nothing.
    val divisions = grid.density.rawValue.toInt()
    for (step in 1 until divisions) {
        val f = step.toFloat() / divisions
        val x = rect.left + rect.width * f
        val y = rect.top + rect.height * f
        // The shadow comes first in the list so it is painted beneath the colored line; being 2 px
        // wider, it shows 1 px on each side.
        listOf(shadow to width + 2f, color to width).forEach { (c, w) ->
            drawLine(c, Offset(x, rect.top), Offset(x, rect.bottom), strokeWidth = w)
            drawLine(c, Offset(rect.left, y), Offset(rect.right, y), strokeWidth = w)
        }
    }
}

/**
 * The guide layer painted over the video. The whole surface takes the gestures.
 */
@OptIn(ExperimentalUuidApi::class)
@Composable
fun GuideCanvas(
    editor: GuideEditor,
    guides: GuideSet,
    videoRect: Rect,
    palette: Palette,
    selected: Uuid?,
    onSelect: (Uuid?) -> Unit,
    onEmptyTap: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Slops are measured in pixels.
    val hitSlopPixels = with(LocalDensity.current) { GuideGeometry.hitSlop.toPx() }
    // The platform touch slop is already in pixels, so it needs no density conversion.
    val touchSlopPixels = LocalViewConfiguration.current.touchSlop
    // One conservative slop for both line creation and the select gesture.
    val dragSlopPixels = touchSlopPixels.coerceAtMost(with(LocalDensity.current) { 4.dp.toPx() })
    // The state object itself, not just its value, goes to the handler, so the handler writes the
    // draft and this canvas redraws when it changes.
    val draftState = remember { mutableStateOf<Guide?>(null) }
    val draft by draftState

    // These holders keep the same identity across recompositions while their values update, so the
    // handler keyed on them is only rebuilt for a new editor or new slops, yet still reads current
    // values mid-gesture.
    val currentVideoRect = rememberUpdatedState(videoRect)
    val currentSelected = rememberUpdatedState(selected)
    val currentOnSelect = rememberUpdatedState(onSelect)
    val currentOnEmptyTap = rememberUpdatedState(onEmptyTap)

    // The handler is rebuilt whenever the editor, the slops or the tracked state holders change.
    val gestureHandler = remember(
        editor,
        dragSlopPixels,
        hitSlopPixels,
        currentSelected,
        currentVideoRect,
        currentOnEmptyTap,
        currentOnSelect,
    ) {
        GuideCanvasGestureHandler(
            editor = editor,
            touchSlop = dragSlopPixels,
            hitSlop = hitSlopPixels,
            draftDelegate = draftState,
            chosenDelegate = currentSelected,
            rectDelegate = currentVideoRect,
            emptyTapDelegate = currentOnEmptyTap,
            chooseDelegate = currentOnSelect,
        )
    }
    // Pointer input is keyed on the editor, so a new editor restarts gesture handling.
    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(editor, gestureHandler),
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The rect is read at draw time so the draft and selection use the same rect the
            // gesture handler reads.
            val renderVideoRect = currentVideoRect.value
            // A 4 dp dark line under a 2 dp colored one leaves a 1 dp dark edge on each side of
            // the guide being drawn.
            draft?.let { g ->
                val a = GuideGeometry.point(g.a, renderVideoRect)
                val b = GuideGeometry.point(g.b, renderVideoRect)
                val c = palette.guideColor(g.colorIndex).compose()
                drawLine(Color.Black.copy(alpha = 0.5f), a, b, strokeWidth = 4.dp.toPx(), cap = StrokeCap.Round)
                drawLine(c, a, b, strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
            }
            // The selection is drawn only while its id still exists in the guides, so a removed
            // guide leaves no outline behind.
            currentSelected.value?.let { id ->
                guides.guides.firstOrNull { it.id == id }?.let { g ->
                    val a = GuideGeometry.point(g.a, renderVideoRect)
                    val b = GuideGeometry.point(g.b, renderVideoRect)
                    val outline = palette.onGlass.compose()
                    // With round caps on a 6 dp stroke, the 1 dp dashes and 8 dp gaps render as a
                    // row of dots along the guide.
                    drawLine(
                        outline.copy(alpha = 0.85f),
                        a,
                        b,
                        strokeWidth = 6.dp.toPx(),
                        cap = StrokeCap.Round,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(1.dp.toPx(), 8.dp.toPx())),
                    )
                    // Each endpoint gets a handle: an 8 dp dark circle under a 7 dp
                    // outline-colored one, leaving a 1 dp dark rim.
                    listOf(a, b).forEach { p ->
                        drawCircle(Color.Black.copy(alpha = 0.6f), radius = 8.dp.toPx(), center = p)
                        drawCircle(outline, radius = 7.dp.toPx(), center = p)
                    }
                }
            }
        }
    }
}

/**
 * Looks the id up in the editor's current guides rather than in a passed set; a null id or an id
 * no longer present returns null.
 */
internal fun selectedGuide(id: Uuid?, editor: GuideEditor): Guide? {
    id ?: return null
    return editor.guides().guides.firstOrNull { it.id == id }
}

/** The glass color palette anchored to the selected guide. */
@Composable
fun GuidePalette(
    editor: GuideEditor,
    guide: Guide,
    videoRect: Rect,
    palette: Palette,
    onDeleted: () -> Unit,
) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    val density = LocalDensity.current.density
    // The anchor is recomputed on each composition from the guide, the video rect and the raw
    // density factor.
    val anchor = GuideGeometry.paletteAnchor(guide, videoRect, density)
    Box(modifier = Modifier.fillMaxSize()) {
        // Measure the palette's own bounds and center it on the anchor.
        val placeAtAnchor = remember<MeasureScope.(Measurable, Constraints) -> MeasureResult>(anchor) {
            { measurable, constraints ->
                val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
                layout(placeable.width, placeable.height) {
                    // Centers the row on the anchor, e.g. anchor x 200 and width 120 place it at x
                    // 140.
                    placeable.place(
                        x = (anchor.x - placeable.width / 2f).roundToInt(),
                        y = (anchor.y - placeable.height / 2f).roundToInt(),
                    )
                }
            }
        }
        // The anchor layout is outermost, so the shadow, glass and padding are all moved together
        // with the row.
        Row(
            modifier = Modifier
                .layout(placeAtAnchor)
                .dropShadow(CapsuleShape, Shadow(radius = 8.dp, color = Color.Black.copy(alpha = 0.4f)))
                .controlGlass(style)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each palette entry gets one swatch, and its index is compared against the guide's
            // Long colorIndex to mark the current color.
            repeat(palette.guides.size) { index ->
                val isCurrent = index.toLong() == guide.colorIndex
                // Keep the full circular target even while only a small swatch is visible.
                val select = remember(editor, guide, index) {
                    { editor.setColor(guide.id, index.toLong()) }
                }
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .glassPress(select)
                        .semantics { selected = isCurrent },
                    contentAlignment = Alignment.Center,
                ) {
                // Only the current color's 22 dp swatch gets a 2 dp border in the glass foreground
                // color.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .background(palette.guideColor(index).compose(), CircleShape)
                        .then(
                            if (isCurrent) {
                                Modifier.border(width = 2.dp, color = palette.onGlass.compose(), shape = CircleShape)
                            } else Modifier
                        ),
                )
                }
            }
            // A thin vertical divider separates the swatches from the delete button.
            Box(modifier = Modifier.width(1.dp).height(20.dp).background(palette.onGlassSecondary.compose()))
            // Removes the guide before notifying the caller; keying on onDeleted keeps the lambda
            // from calling a stale callback.
            val delete = remember(editor, guide, onDeleted) { { editor.remove(guide.id); onDeleted() } }
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .glassPress(delete)
                    .semantics { contentDescription = strings.get("GALLERY.delete") },
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no description of its own because the enclosing Box already carries
                // the delete label in its semantics.
                Icon(
                    imageVector = AppIcons.delete,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = palette.record.compose(),
                )
            }
        }
    }
}
