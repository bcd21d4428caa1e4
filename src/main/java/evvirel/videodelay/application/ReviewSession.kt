package evvirel.videodelay.application

import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.ClipOverlays
import evvirel.videodelay.domain.FrameAspect
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.KeyMoment
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.Pose
import evvirel.videodelay.domain.RGBA
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.Ticks
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import kotlin.math.max
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The review of one clip: its own copy of the live grid and guides, edited here without touching the live ones, and
 * the layers a save burns into the clip. Key moments, poses and the arrow speed come from the
 * [analysis]; without one the review has none.
 */
@OptIn(ExperimentalUuidApi::class)
class ReviewSession(
    /** The live grid, drawn until a review begins: the review screen reads it before the review has begun. */
    private val liveGrid: () -> GridSpec = { GridSpec() },
    private val analysis: ReviewAnalysis = NoAnalysis,
) : ClipReview {
    // Holds the palette of the review begun last; outside a review it is the one used before.
    private var palette = Palette.dark
    // Null outside a review, so the live grid is drawn.
    private var grid: GridSpec? = null
    private val guideState = MutableStateFlow(GuideSet())
    private val hasGuideState = MutableStateFlow(false)
    private var burns = false

    override var isFromLibrary = false
        private set

    // Read fresh each time outside a review, so the review screen follows the live grid until the
    // review begins.
    override val drawnGrid: GridSpec
        get() = grid ?: liveGrid()

    override var setup: ArrowSpeedSetup? = null
        private set

    override fun begin(
        subject: ReviewSubject,
        grid: GridSpec,
        guides: GuideSet,
        palette: Palette,
        marksMoments: Boolean,
        arrowSpeed: ArrowSpeedSetup?,
    ) {
        isFromLibrary = subject.source.isFromPhotos()
        this.grid = grid
        this.palette = palette
        // Goes through changeGuides so the has-guides flow follows the begun guides.
        changeGuides { guides.guides }
        // Each review starts without burning, whatever the one before chose.
        burns = false
        setup = arrowSpeed
        analysis.begin(subject, marksMoments, arrowSpeed)
    }

    override fun end() {
        grid = null
        // Through changeGuides, so the has-guides flow turns false as well.
        changeGuides { emptyList() }
        burns = false
        analysis.end()
    }

    override fun setAspect(aspect: FrameAspect) {
        // Nothing here draws by the picture's aspect.
    }

    override val guidesFlow: StateFlow<GuideSet> = guideState.asStateFlow()

    override val canAddGuide: Boolean
        get() = !guides.isFull

    /** The colour after the newest guide's, round the palette's guide colours. */
    override val nextColorIndex: Long
        get() = ((guides.guides.lastOrNull()?.colorIndex ?: -1L) + 1) % palette.guides.size

    override fun add(guide: Guide) {
        // A guide added while the set is full is dropped without notice.
        if (canAddGuide) changeGuides { this + guide }
    }

    // An id not in the set changes nothing, though the set is still republished.
    override fun moveGuide(id: Uuid, a: NormalizedPoint, b: NormalizedPoint) =
        changeGuides { map { if (it.id == id) it.copy(a = a, b = b) else it } }

    /** Nothing to store: the review's guides live as long as the review. */
    override fun commitMove() = Unit

    override fun setColor(id: Uuid, colorIndex: Long) =
        changeGuides { map { if (it.id == id) it.copy(colorIndex = colorIndex) else it } }

    override fun removeGuide(id: Uuid) = changeGuides { filter { it.id != id } }

    override val hasGuidesFlow: StateFlow<Boolean> = hasGuideState.asStateFlow()

    override val hasLayersToBurn: Boolean
        get() = drawnGrid.isOn || hasGuides

    override fun setBurnsLayers(burns: Boolean) {
        this.burns = burns
    }

    /** The layers the save draws into the clip: the review's grid and guides when it burns them, else null. */
    val burning: ClipOverlays?
        get() = if (burns && hasLayersToBurn) ClipOverlays(drawnGrid, guides, palette) else null

    override val progressFlow: StateFlow<Double?>
        get() = analysis.progressFlow

    override val momentsFlow: StateFlow<List<KeyMoment>>
        get() = analysis.momentsFlow

    override val tooLongToAnalyseFlow: StateFlow<Boolean>
        get() = analysis.tooLongToAnalyseFlow

    override val foundNothingFlow: StateFlow<Boolean>
        get() = analysis.foundNothingFlow

    override val keptInGalleryFlow: StateFlow<Boolean>
        get() = analysis.keptInGalleryFlow

    override fun pose(at: Ticks): Pose? = analysis.pose(at)

    override val arrowFlow: StateFlow<ArrowSpeedReading>
        get() = analysis.arrowFlow

    override fun preview(setup: ArrowSpeedSetup): ArrowSoundResult? = analysis.preview(setup)

    override fun setArrowSpeed(setup: ArrowSpeedSetup) {
        this.setup = setup
        analysis.measure(setup)
    }

    private fun changeGuides(change: List<Guide>.() -> List<Guide>) {
        // Both flows are set together, so hasGuidesFlow follows every change to the guides.
        guideState.value = GuideSet(guides.guides.change())
        hasGuideState.value = guides.guides.isNotEmpty()
    }
}

/** The analysis of the clip under review: its key moments, the poses and the arrow speed. */
interface ReviewAnalysis {
    val progressFlow: StateFlow<Double?>
    val momentsFlow: StateFlow<List<KeyMoment>>
    val tooLongToAnalyseFlow: StateFlow<Boolean>
    val foundNothingFlow: StateFlow<Boolean>
    val keptInGalleryFlow: StateFlow<Boolean>
    val arrowFlow: StateFlow<ArrowSpeedReading>

    /** Starts on [subject]; moments and poses only when [marksMoments]. */
    fun begin(subject: ReviewSubject, marksMoments: Boolean, setup: ArrowSpeedSetup?)

    /** Stops; harmless when nothing was begun. */
    fun end()

    fun pose(at: Ticks): Pose?

    fun preview(setup: ArrowSpeedSetup): ArrowSoundResult?

    /** Measures the arrow speed again for [setup]. */
    fun measure(setup: ArrowSpeedSetup)
}

/** No analysis: no progress, no moments, no pose, and no arrow speed. */
object NoAnalysis : ReviewAnalysis {
    override val progressFlow: StateFlow<Double?> = MutableStateFlow(null)
    override val momentsFlow: StateFlow<List<KeyMoment>> = MutableStateFlow(emptyList())
    override val tooLongToAnalyseFlow: StateFlow<Boolean> = MutableStateFlow(false)
    override val foundNothingFlow: StateFlow<Boolean> = MutableStateFlow(false)
    override val keptInGalleryFlow: StateFlow<Boolean> = MutableStateFlow(false)
    override val arrowFlow: StateFlow<ArrowSpeedReading> = MutableStateFlow(ArrowSpeedReading.unavailable)

    override fun begin(subject: ReviewSubject, marksMoments: Boolean, setup: ArrowSpeedSetup?) = Unit

    override fun end() = Unit

    override fun pose(at: Ticks): Pose? = null

    override fun preview(setup: ArrowSpeedSetup): ArrowSoundResult? = null

    override fun measure(setup: ArrowSpeedSetup) = Unit
}

/**
 * Draws [overlays] into [image] as the screen draws them over the picture: the grid's inner lines over a dark shadow,
 * then the guides; line widths follow the picture's height as the screen's follow its density, a pixel at least.
 */
fun burn(image: BufferedImage, overlays: ClipOverlays) {
    val g = image.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    // A 1080-pixel-high picture gives 2.7; anything 400 high or less gives 1.
    val unit = max(1f, image.height / 400f)
    val w = image.width.toFloat()
    val h = image.height.toFloat()
    val grid = overlays.grid
    if (grid.isOn) {
        val width = (1 + grid.opacity * 2).toFloat() * unit
        // Opacity 1 gives a shadow alpha of 0.36; opacity 0 gives 0.135.
        val shadow = RGBA(0.0, 0.0, 0.0, (0.3 + grid.opacity * 0.5) * 0.45)
        val color = overlays.palette.grid.copy(alpha = grid.opacity)
        val divisions = grid.density.rawValue.toInt()
        // Only the inner lines are drawn. Three divisions give lines at a third and two thirds;
        // one division or fewer draws none.
        for (step in 1 until divisions) {
            val f = step.toFloat() / divisions
            // The shadow goes first and is 2 units wider, so it shows a unit past the line on each
            // side.
            listOf(shadow to width + 2 * unit, color to width).forEach { (c, lw) ->
                g.color = c.awt()
                g.stroke = BasicStroke(lw)
                g.drawLine((w * f).toInt(), 0, (w * f).toInt(), image.height)
                g.drawLine(0, (h * f).toInt(), image.width, (h * f).toInt())
            }
        }
    }
    // One stroke serves every guide, so it is set once, after the grid's strokes.
    g.stroke = BasicStroke(2 * unit, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER)
    for (guide in overlays.guides.guides) {
        // Guides are drawn at 0.9 alpha whatever alpha the palette colour has.
        g.color = overlays.palette.guideColor(guide.colorIndex).copy(alpha = 0.9).awt()
        g.drawLine((guide.a.x * w).toInt(), (guide.a.y * h).toInt(), (guide.b.x * w).toInt(), (guide.b.y * h).toInt())
    }
    // Releases the graphics; what was drawn stays in the image.
    g.dispose()
}

/**
 * Every component must lie within 0 to 1, or the AWT Color constructor throws.
 */
private fun RGBA.awt() = Color(red.toFloat(), green.toFloat(), blue.toFloat(), alpha.toFloat())
