/*
 * Lays out a clip review screen inside a constrained box. It fits a picture rectangle to the
 * clip's display size, places the player's picture there, and stacks a full-size tap layer,
 * overlay layers, the optional skeleton and guide canvas, a failure caption and the fading chrome
 * on top. Each layer gets the same rectangle, so they all line up with the picture. Chrome
 * visibility is shared mutable state that the tap layer and empty taps on the guide canvas both
 * flip. Later children draw above earlier ones, so the guide palette sits above the chrome.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.CaptureFacade
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.ui.localization.Localizer
import evvirel.videodelay.ui.resources.Res
import evvirel.videodelay.ui.resources.ui_review_unplayable
import kotlin.math.roundToInt
import kotlin.uuid.Uuid

/** Clip, layers, and chrome, laid out inside the constrained box so the
 * bottom-docked chrome can read the space the picture leaves beneath it. */
@Composable
internal fun BoxWithConstraintsScope.ClipReviewContent(
    review: ClipReview,
    player: ClipPlayerHandle,
    style: Style,
    info: State<ClipInfo?>,
    showsChrome: MutableState<Boolean>,
    showsGrid: MutableState<Boolean>,
    showsGuides: MutableState<Boolean>,
    showsSkeleton: MutableState<Boolean>,
    selectedGuide: MutableState<Uuid?>,
    failure: State<String?>,
    strings: Localizer,
    subject: ReviewSubject,
    container: AppContainerApi,
    isSaving: Boolean,
    isSaved: Boolean,
    session: CaptureFacade,
    asksToDiscard: MutableState<Boolean>,
    asksToDelete: MutableState<Boolean>,
    showsSpeed: MutableState<Boolean>,
    isFromPhotos: Boolean,
    platform: PlatformUi,
    isPlaying: State<Boolean>,
    rate: MutableDoubleState,
    hasGuides: State<Boolean>,
    asksToBurn: MutableState<Boolean>,
) {
    // In the extended layout the picture is fitted so it leaves the dock strip free. Otherwise it
    // is fitted over the whole box and the chrome overlaps it.
    val extended = WindowLayout.of(maxWidth, maxHeight).isExtended
    val density = LocalDensity.current
    // The box size in pixels is what both fit rules and the chrome measure against.
    val box = with(density) { Size(maxWidth.toPx(), maxHeight.toPx()) }
    // The bottom strip sits above the safe-drawing inset instead of drawing under it.
    val inset = WindowInsets.safeDrawing.getBottom(density).toFloat()
    // For example, a 40 px bottom inset plus a margin that converts to 16 px gives a bottom of 56
    // px.
    val bottom = inset + with(density) { REVIEW_CHROME_MARGIN.toPx() }
    // The dock height is the chrome's own height plus the space kept below it.
    val dock = with(density) { ReviewRules.DOCK_HEIGHT.toPx() } + bottom
    // The rectangle stays null until clip info arrives. Until then no picture, guide canvas or
    // palette is shown, and the layers and skeleton receive null.
    val rect = info.value?.let {
        if (extended) ReviewRules.dockedFit(it.displayWidth, it.displayHeight, box, dock)
        else ReviewRules.fit(it.displayWidth, it.displayHeight, box)
    }
    rect?.let {
        // The offset lambda is remembered per rectangle, so a new one is built only when the
        // rectangle changes. The lambda form applies the offset at placement time.
        val pictureOffset = Modifier.offset(
            remember<Density.() -> IntOffset>(it) { { IntOffset(it.left.roundToInt(), it.top.roundToInt()) } },
        )
        // The picture is sized to the rectangle's width and height, converted from pixels back to
        // dp.
        player.Picture(
            pictureOffset.size(
                with(density) { (it.right - it.left).toDp() },
                with(density) { (it.bottom - it.top).toDp() },
            ),
        )
    }
    // Full-size tap layer over the picture, handled with the chrome's visibility state.
    val chromeTap = remember { ChromeTapHandler(showsChrome) }
    // The Unit key keeps the pointer handler running across recompositions. Because this layer is
    // emitted after the picture, it sits above it and receives taps first.
    Box(Modifier.fillMaxSize().pointerInput(Unit, chromeTap))
    val drawnGrid = review.drawnGrid
    // The grid spec combines the visibility toggle with the drawn grid's density and opacity.
    ReviewLayers(review, GridSpec(showsGrid.value, drawnGrid.density, drawnGrid.opacity), showsGuides.value, rect)
    if (showsSkeleton.value) ReviewSkeleton(player, review, rect, style.palette)
    // The canvas is emitted after the tap layer, so taps on it reach the canvas. Its empty taps
    // flip the chrome just as the tap layer does.
    if (showsGuides.value && rect != null) {
        val guides by review.guidesFlow.collectAsState()
        GuideCanvas(
            editor = reviewEditor(review),
            guides = guides,
            videoRect = rect,
            palette = style.palette,
            selected = selectedGuide.value,
            onSelect = remember { { selectedGuide.value = it } },
            onEmptyTap = remember { { showsChrome.value = !showsChrome.value } },
        )
    }
    // Whatever the failure text is, a fixed localized caption is shown while it is non-null.
    failure.value?.let {
        Text(
            strings.string(Res.string.ui_review_unplayable),
            color = style.palette.onGlass.compose(),
            modifier = Modifier.align(Alignment.Center).padding(24.dp),
        )
    }
    // The chrome fades in and out over 220 ms, driven by the same shared visibility flag.
    AnimatedVisibility(
        showsChrome.value,
        enter = fadeIn(tween(220)),
        exit = fadeOut(tween(220)),
    ) {
        // Close, save and rate cycling are passed down as callbacks bound to the session, review,
        // player and rate state.
        ClipReviewChrome(
            extended, rect, subject, container, strings, style, isSaving, isSaved, session,
            asksToDiscard, asksToDelete, showsGrid, showsGuides, showsSkeleton, selectedGuide,
            box, dock, review, showsSpeed, player, isFromPhotos, platform, info, failure, isPlaying,
            rate, hasGuides, asksToBurn,
            { close(session) }, { save(review, session, it) }, { cycleRate(player, rate) },
        )
    }
    // The palette is emitted last, so it draws above the chrome. If the selected id matches no
    // current guide, no palette is shown.
    val id = selectedGuide.value
    if (showsGuides.value && id != null && rect != null) {
        // The guides flow is collected here too, so the palette follows edits to the selected
        // guide.
        val guides by review.guidesFlow.collectAsState()
        val guide = guides.guides.firstOrNull { it.id == id }
        guide?.let {
            GuidePalette(
                editor = reviewEditor(review),
                guide = it,
                videoRect = rect,
                palette = style.palette,
                onDeleted = remember { { selectedGuide.value = null } },
            )
        }
    }
}
