/*
 * Exercises ReviewSession, which holds a working copy of a clip's grid and guides while a review
 * is open, and burn, which paints those layers into an image. Outside a review, the drawn grid
 * comes from the live-grid provider given to the constructor. begin swaps in the clip's own
 * layers, and end brings the live grid back. The tests also check the guide cap, the colour
 * cycling, when a save would burn the layers, and that a review with no analysis reports nothing.
 */
package evvirel.videodelay.application.review

import evvirel.videodelay.application.ArrowSpeedReading
import evvirel.videodelay.application.ReviewSession
import evvirel.videodelay.application.burn
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.ClipOverlays
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.Ticks
import java.awt.image.BufferedImage
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ReviewSessionTest {
    private val live = GridSpec(isOn = true, density = GridSpec.Density.quarters)
    /**
     * The provider is read whenever no review is open.
     */
    private val review = ReviewSession({ live })
    private fun guide(color: Long = 0L) = Guide(a = NormalizedPoint(0.1, 0.5), b = NormalizedPoint(0.9, 0.5), colorIndex = color)

    /**
     * Every review here begins with Palette.dark, moment marking on and no arrow-speed setup.
     */
    private fun begin(source: ReviewSource = ReviewSource.unsaved, grid: GridSpec = GridSpec(), guides: GuideSet = GuideSet()) =
        review.begin(ReviewSubject("clip", source), grid, guides, Palette.dark, marksMoments = true, arrowSpeed = null)

    @Test
    fun theReviewDrawsItsOwnCopyOfTheLayersAndTheLiveGridOutsideAReview() {
        assertEquals(live, review.drawnGrid)
        val given = GuideSet(listOf(guide()))
        begin(ReviewSource.photos, GridSpec(isOn = false), given)
        assertTrue(review.isFromLibrary)
        assertFalse(review.drawnGrid.isOn)
        // Removing a guide in the review leaves the given set with its one guide, so the review
        // works on its own copy.
        review.removeGuide(given.guides[0].id)
        assertEquals(1, given.guides.size)
        assertFalse(review.hasGuidesFlow.value)
        // The second end is harmless, and the live grid is drawn again.
        review.end()
        review.end()
        assertEquals(live, review.drawnGrid)
        begin(ReviewSource.unsaved)
        assertFalse(review.isFromLibrary)
    }

    @Test
    fun guidesAreAddedUpToTheCapacityMovedRecolouredAndRemoved() {
        begin()
        // Each new guide takes nextColorIndex; of the ten requested, only eight are kept.
        repeat(10) { review.add(guide(review.nextColorIndex)) }
        assertEquals(8, review.guides.guides.size)
        assertFalse(review.canAddGuide)
        // Indices run from 0 to 5 and wrap, so the seventh and eighth guides get 0 and 1.
        assertEquals(listOf(0L, 1L, 2L, 3L, 4L, 5L, 0L, 1L), review.guides.guides.map { it.colorIndex })
        val id = review.guides.guides[0].id
        review.moveGuide(id, NormalizedPoint(0.2, 0.2), NormalizedPoint(0.3, 0.3))
        assertEquals(NormalizedPoint(0.3, 0.3), review.guidesFlow.value.guides[0].b)
        review.setColor(id, 4L)
        assertEquals(4L, review.guides.guides[0].colorIndex)
        review.removeGuide(id)
        assertEquals(7, review.guides.guides.size)
        assertTrue(review.hasGuides)
    }

    @Test
    fun aSaveBurnsTheLayersOnlyWhenAskedAndSomeExist() {
        begin()
        // burning stays null while nothing can be burned, appears once a guide exists, and goes
        // away when burning is switched off.
        review.setBurnsLayers(true)
        assertFalse(review.hasLayersToBurn)
        assertNull(review.burning)
        review.add(guide())
        assertNotNull(review.burning)
        review.setBurnsLayers(false)
        assertNull(review.burning)
        // With burning switched off, a grid alone counts as a layer to burn but still yields no
        // burning.
        begin(grid = GridSpec(isOn = true))
        assertTrue(review.hasLayersToBurn)
        assertNull(review.burning)
    }

    @Test
    fun burningDrawsTheGridAndTheGuidesIntoThePicture() {
        val image = BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB)
        // The colour-1 guide sits at y 0.5 × 400 = 200 and spans x 60 to 540, so the red channel
        // at (300, 200) must exceed 200. At y 40, away from the guide, x 200 (a third of 600) must
        // be lit and x 100 (a sixth) black.
        burn(image, ClipOverlays(GridSpec(isOn = true), GuideSet(listOf(guide(1L))), Palette.dark))
        assertNotEquals(0, image.getRGB(200, 40) and 0xFFFFFF)
        assertTrue((image.getRGB(300, 200) shr 16 and 0xFF) > 200)
        assertEquals(0, image.getRGB(100, 40) and 0xFFFFFF)
    }

    @Test
    fun withoutAnalysisTheReviewFindsNothingAndMeasuresNothing() {
        begin()
        // The setup is stored as given, even though nothing can be measured without analysis.
        val setup = ArrowSpeedSetup(distance = 18.0, pointAhead = 0.5, phoneToArcher = 2.0, phoneToTargetOverride = null, temperatureCelsius = 20.0)
        review.setArrowSpeed(setup)
        assertEquals(setup, review.setup)
        assertNull(review.progressFlow.value)
        assertTrue(review.momentsFlow.value.isEmpty())
        // There is no pose and no preview, and the reading is unavailable.
        assertNull(review.pose(Ticks(0L)))
        assertNull(review.preview(setup))
        assertEquals(ArrowSpeedReading.unavailable, review.arrowFlow.value)
    }
}
