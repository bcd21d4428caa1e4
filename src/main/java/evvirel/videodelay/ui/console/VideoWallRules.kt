package evvirel.videodelay.ui.console

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import evvirel.videodelay.domain.ConsoleLayout
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.EmplacementID

/**
 * Pure display rules for the video wall.
 *
 * Each emplacement's feed is measured against a known picture size to produce a
 * video [Rect] (aspect-fit inside the emplacement's tile — the preview never
 * stretches), and the layout engine's [ConsoleLayout.ordering] decides which
 * occupied emplacements appear and where.
 */
object VideoWallRules {
    /** Assumed picture size before a feed reports its real one. */
    val defaultVideoSize: IntSize = IntSize(1280, 720)

    /** Ids of the emplacements currently driving a visible video, in placement order. */
    fun shown(state: ConsoleState): List<EmplacementID> {
        // The lookup assumes every case in allCases has an entry in emplacements; a missing one
        // throws.
        val occupied = EmplacementID.allCases.filter { state.emplacements[it].link.isOccupied }
        return state.layout.ordering(occupied, state)
    }

    /**
     * The [Rect] in which an emplacement's [picture] is drawn inside its [tile],
     * or `null` while the tile is degenerate.
     */
    fun videoRect(tile: IntSize, picture: IntSize?): Rect? {
        if (tile.width <= 0 || tile.height <= 0) return null
        // A zero or negative reported size would divide by zero below, so it falls back to the
        // 1280x720 default.
        val video = picture?.takeIf { it.width > 0 && it.height > 0 } ?: defaultVideoSize
        // The smaller ratio fits the whole picture; e.g. a 1000x1000 tile with 1280x720 gives
        // scale 0.78125, so 1000x562.5.
        val scale = minOf(
            tile.width.toFloat() / video.width,
            tile.height.toFloat() / video.height,
        )
        val w = video.width * scale
        val h = video.height * scale
        // Centers the leftover space; in that example y is (1000 - 562.5) / 2 = 218.75 and x is 0.
        val x = (tile.width - w) / 2f
        val y = (tile.height - h) / 2f
        return Rect(x, y, x + w, y + h)
    }

    /**
     * Which minimize/expand affordances an emplacement's tile shows, or `null` to
     * show none.
     */
    fun expansion(state: ConsoleState, id: EmplacementID): TileExpansion? {
        val shown = shown(state)
        // With one or no visible feed there is nothing to minimize or expand into.
        if (shown.size <= 1) return null
        return when (val layout = state.layout) {
            is ConsoleLayout.focus ->
                if (layout.emplacement == id) {
                    TileExpansion(shrinks = true, focus = true, target = null)
                } else {
                    TileExpansion(shrinks = false, focus = true, target = id)
                }
            is ConsoleLayout.oneAndTwo ->
                if (shown.size >= 3 && shown.first() == id) {
                    TileExpansion(shrinks = true, focus = false, target = shown[1])
                } else if (shown.size >= 3) {
                    TileExpansion(shrinks = false, focus = false, target = id)
                } else {
                    TileExpansion(shrinks = false, focus = true, target = id)
                }
            else -> TileExpansion(shrinks = false, focus = true, target = id)
        }
    }
}
