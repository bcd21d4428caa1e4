/*
 * Draws the review overlays and the analysis status note from a ClipReview's flows, and adapts the
 * review into the GuideEditor that guide editing uses. ReviewLayers collects the guides and hands
 * them, or an empty set, to OverlayLayer together with the grid. AnalysisNote collects four flows
 * and shows at most one note, chosen by priority.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.ui.localization.LocalStrings

@Composable
internal fun ReviewLayers(
    review: ClipReview,
    grid: GridSpec,
    showsGuides: Boolean,
    rect: Rect?,
) {
    val guides by review.guidesFlow.collectAsState()
    // Hidden guides are drawn as an empty set so the grid still shows.
    val shown = if (showsGuides) guides else GuideSet()
    // The rect may be null and is passed through unchanged.
    OverlayLayer(grid, shown, LocalStyle.current.palette, rect)
}

/** Wraps the review as the guide editor the overlay composables use. */
internal fun reviewEditor(review: ClipReview): GuideEditor = GuideEditor(
    guides = { review.guides },
    canAdd = { review.canAddGuide },
    nextColorIndex = { review.nextColorIndex },
    add = review::add,
    move = review::moveGuide,
    commitMove = review::commitMove,
    setColor = review::setColor,
    remove = review::removeGuide,
)

@Composable
internal fun AnalysisNote(review: ClipReview) {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    val tooLong by review.tooLongToAnalyseFlow.collectAsState()
    val progress by review.progressFlow.collectAsState()
    val nothing by review.foundNothingFlow.collectAsState()
    val kept by review.keptInGalleryFlow.collectAsState()
    // The first true case wins: too long beats analysing, which beats nothing found, which beats
    // kept. Example: progress 0.4 with kept true shows the analysing note. When none applies, the
    // early return draws nothing at all.
    val note = when {
        tooLong -> strings["REVIEW.tooLongToAnalyse"]
        progress != null -> strings["REVIEW.analysing"]
        nothing -> strings["REVIEW.noMoments"]
        kept -> strings["REVIEW.keptInGallery"]
        else -> return
    }
    Text(
        note,
        style = systemStyle(FontWeight.Normal, 12.sp),
        color = compose(style.palette.onGlassSecondary),
        modifier = Modifier
            .controlGlass(style)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    )
}
