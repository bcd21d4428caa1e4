/*
 * Checks that the file-backed settings and overlay stores keep their state on disk. In each test a
 * store is changed through its public calls, and then a second store is opened on the same folder,
 * as after a restart. The comparison shows what was written and what was held only in memory.
 * Guides, grid, skeleton and colour cycling are checked both live and after reloading.
 */
package evvirel.videodelay.application.stores

import evvirel.videodelay.application.FileOverlayStore
import evvirel.videodelay.application.FileSettingsStore
import evvirel.videodelay.domain.ArrowSpeedSetup
import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.NormalizedPoint
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SettingsAndOverlaysTest {
    /**
     * JUnit gives each test a new empty directory, so stores from different tests never read each
     * other's files.
     */
    @TempDir
    lateinit var folder: File

    /**
     * The endpoints are fixed and only the colour index varies, so tests can choose colours
     * freely.
     */
    private fun guide(color: Long = 0) = Guide(a = NormalizedPoint(0.1, 0.2), b = NormalizedPoint(0.8, 0.9), colorIndex = color)

    @Test
    fun settingsAndFlagsSurviveARestart() {
        val store = FileSettingsStore(folder)
        val setup = ArrowSpeedSetup(18.0, 0.05, 2.0, null, 21.5)
        // The lambda has the current settings as its receiver, and copy keeps every field it does
        // not name.
        store.update { copy(arrowSpeed = setup, practisesArchery = true, language = "fr") }
        store.setUsageStats(true)
        store.sawSpeedConditions()
        // Calling it a second time must leave the flag set. Only its being true is checked after
        // the reload.
        store.sawSpeedConditions()
        assertTrue(store.practisesArchery)
        val again = FileSettingsStore(folder)
        assertEquals(store.settings, again.settings)
        assertEquals(setup, again.settings.arrowSpeed)
        assertTrue(again.settings.usageStats)
        assertTrue(again.hasSeenSpeedConditions)
        // This flag was never set, so it must still read false, which shows each flag is stored on
        // its own.
        assertFalse(again.hasSeenConsoleIntro)
        again.sawConsoleIntro()
        assertTrue(FileSettingsStore(folder).hasSeenConsoleIntro)
    }

    @Test
    fun guidesAndGridSurviveARestartButAMoveOnlyOnceCommitted() {
        val store = FileOverlayStore(folder)
        val g = guide(2)
        store.add(g)
        store.toggleGrid()
        store.setGridDensity(GridSpec.Density.quarters)
        store.setGridOpacity(GridSpec.Strength.strong.opacity)
        store.toggleSkeleton()
        store.moveGuide(g.id, NormalizedPoint(0.3, 0.3), NormalizedPoint(0.4, 0.6))
        // The move shows at once, but is stored only on commit.
        assertEquals(NormalizedPoint(0.3, 0.3), store.guides.guides.single().a)
        // A store opened before commitMove still reads the guide exactly as added, with its
        // original endpoints.
        assertEquals(g, FileOverlayStore(folder).guides.guides.single())
        store.commitMove()
        val again = FileOverlayStore(folder)
        assertEquals(store.guides, again.guides)
        // For this to hold, GridSpec.Strength.strong.opacity, which was passed to setGridOpacity
        // above, must equal 0.75.
        assertEquals(GridSpec(true, GridSpec.Density.quarters, 0.75), again.grid)
        assertTrue(again.isSkeletonOn)
    }

    @Test
    fun gridAndSkeletonToggleAtOnce() {
        val store = FileOverlayStore(folder)
        assertFalse(store.grid.isOn)
        store.toggleGrid()
        assertTrue(store.grid.isOn)
        store.toggleGrid()
        // Reading the flow's current value checks that the flow follows the toggle straight away,
        // not only the plain property.
        assertFalse(store.gridFlow.value.isOn)
        store.toggleSkeleton()
        assertTrue(store.isSkeletonOn)
        store.toggleSkeleton()
        assertFalse(store.isSkeletonOnFlow.value)
    }

    @Test
    fun guidesStopAtCapacityAndTakeTheNextColour() {
        val store = FileOverlayStore(folder)
        assertEquals(0L, store.nextColorIndex)
        store.add(guide(4))
        // The next colour is one past the last added: adding colour 4 gives 5.
        assertEquals(5L, store.nextColorIndex)
        store.add(guide(5))
        // Round the six guide colours.
        assertEquals(0L, store.nextColorIndex)
        // Two guides plus ten more would make twelve, but only eight are kept, and the extra adds
        // do not throw.
        repeat(10) { store.add(guide(store.nextColorIndex)) }
        assertEquals(8, store.guides.guides.size)
        assertFalse(store.canAddGuide)
        val first = store.guides.guides.first()
        store.setColor(first.id, 3)
        assertEquals(3L, store.guides.guides.first().colorIndex)
        store.removeGuide(first.id)
        // Removing one guide frees a slot below the cap of eight.
        assertTrue(store.canAddGuide)
        assertTrue(FileOverlayStore(folder).guides.guides.none { it.id == first.id })
    }
}
