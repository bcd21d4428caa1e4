/*
 * Keeps the grid, the guides and the skeleton switch in three state flows. All three are seeded
 * from one properties file when the store is built. Each change goes to its flow first and is then
 * written back, and the whole file is saved. Grid edits go through changeGrid and guide-list edits
 * through changeGuides, while the skeleton switch writes its own key. moveGuide only updates the
 * flow, so a drag must end with commitMove before the new points reach disk. All guides are stored
 * under one key: six comma-separated fields per guide, with guides separated by semicolons.
 */
package evvirel.videodelay.application

import evvirel.videodelay.domain.GridSpec
import evvirel.videodelay.domain.Guide
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.domain.NormalizedPoint
import evvirel.videodelay.domain.Palette
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The live view's grid, guides and skeleton eye, kept in `overlays.properties` of the data
 * [folder]. A guide's move shows at once and is stored when it ends.
 */
@OptIn(ExperimentalUuidApi::class)
class FileOverlayStore(folder: File) : OverlayStore {
    /**
     * Read once here, so later reads of file[...] see the in-memory values, not the disk.
     */
    private val file = PropertiesFile(folder, "overlays.properties")

    /**
     * Missing keys fall back to a grid that is off, at thirds density, with the medium strength's
     * opacity.
     */
    private val gridState = MutableStateFlow(
        GridSpec(
            isOn = file["grid.isOn"] == "true",
            density = file["grid.density"]?.let { GridSpec.Density.valueOf(it) } ?: GridSpec.Density.thirds,
            opacity = file["grid.opacity"]?.toDouble() ?: GridSpec.Strength.medium.opacity,
        )
    )
    /**
     * A stored value such as "<id>,0.1,0.2,0.3,0.4,0;<id>,…" is split on ';'. Blank pieces are
     * dropped, so a missing or empty key gives an empty set.
     */
    private val guidesState = MutableStateFlow(GuideSet(file["guides"].orEmpty().split(';').filter { it.isNotBlank() }.map(::guide)))
    private val skeletonState = MutableStateFlow(file["skeleton"] == "true")

    override val gridFlow: StateFlow<GridSpec> = gridState.asStateFlow()

    override fun toggleGrid() = changeGrid { copy(isOn = !isOn) }

    override fun setGridDensity(density: GridSpec.Density) = changeGrid { copy(density = density) }

    override fun setGridOpacity(opacity: Double) = changeGrid { copy(opacity = opacity) }

    override val guidesFlow: StateFlow<GuideSet> = guidesState.asStateFlow()

    override val canAddGuide: Boolean
        get() = !guides.isFull

    /** The colour after the newest guide's, round the palette's guide colours. */
    override val nextColorIndex: Long
        get() = ((guides.guides.lastOrNull()?.colorIndex ?: -1L) + 1) % Palette.dark.guides.size

    override fun add(guide: Guide) {
        // A full set ignores the add and saves nothing.
        if (!canAddGuide) return
        changeGuides { this + guide }
    }

    override fun moveGuide(id: Uuid, a: NormalizedPoint, b: NormalizedPoint) {
        // Only the flow changes, so each step of a drag redraws without a disk write; the file
        // keeps the old points until commitMove.
        guidesState.value = GuideSet(guides.guides.map { if (it.id == id) it.copy(a = a, b = b) else it })
    }

    /**
     * Stores whatever points the last moveGuide left.
     */
    override fun commitMove() = saveGuides()

    /**
     * An id not in the set leaves the list unchanged, but the file is still saved.
     */
    override fun setColor(id: Uuid, colorIndex: Long) =
        changeGuides { map { if (it.id == id) it.copy(colorIndex = colorIndex) else it } }

    override fun removeGuide(id: Uuid) = changeGuides { filter { it.id != id } }

    override val isSkeletonOnFlow: StateFlow<Boolean> = skeletonState.asStateFlow()

    override fun toggleSkeleton() {
        skeletonState.value = !skeletonState.value
        // The Boolean is stored through toString, as "true" or "false", which is what the
        // constructor compares against.
        file["skeleton"] = skeletonState.value
        file.save()
    }

    /**
     * The change is applied to the current grid and published. Then all three grid keys are
     * rewritten, even when only one changed.
     */
    private fun changeGrid(change: GridSpec.() -> GridSpec) {
        val grid = gridState.value.change()
        gridState.value = grid
        file["grid.isOn"] = grid.isOn
        file["grid.density"] = grid.density.name
        file["grid.opacity"] = grid.opacity
        file.save()
    }

    private fun changeGuides(change: List<Guide>.() -> List<Guide>) {
        // The lambda works on the plain list so callers can use map, filter or plus; the result is
        // wrapped back into a GuideSet before saving.
        guidesState.value = GuideSet(guides.guides.change())
        saveGuides()
    }

    private fun saveGuides() {
        // For example, points (0.25, 0.5) and (0.75, 0.5) with colour 2 become
        // "<id>,0.25,0.5,0.75,0.5,2", in the field order guide() reads back.
        file["guides"] = guides.guides.joinToString(";") { "${it.id},${it.a.x},${it.a.y},${it.b.x},${it.b.y},${it.colorIndex}" }
        file.save()
    }

    /** A guide from its stored form: id, the two points' x and y, the colour. */
    private fun guide(text: String): Guide {
        val f = text.split(',')
        return Guide(
            Uuid.parse(f[0]),
            NormalizedPoint(f[1].toDouble(), f[2].toDouble()),
            NormalizedPoint(f[3].toDouble(), f[4].toDouble()),
            f[5].toLong(),
        )
    }
}
