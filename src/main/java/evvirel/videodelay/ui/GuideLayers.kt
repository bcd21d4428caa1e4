/*
 * Connects OverlayStore to the guide-drawing composables. DrawnOverlays draws the grid and, while
 * editing, the guides. GuideEditorLayer and SelectedGuidePalette give the editing canvas and the
 * palette for one selected guide. rememberGuideEditor wraps the store's operations in one
 * GuideEditor per store. Each composable collects the store's flows, so it recomposes when the
 * grid or guides change. archer collects the settings flow only to subscribe to it before reading
 * container.practisesArchery.
 */
package evvirel.videodelay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import evvirel.videodelay.application.OverlayStore
import evvirel.videodelay.domain.GuideSet
import kotlin.uuid.Uuid

@Composable
internal fun DrawnOverlays(
    overlays: OverlayStore,
    gridOn: Boolean,
    isEditingGuides: Boolean,
    videoRect: Rect?,
) {
    val grid by overlays.gridFlow.collectAsState()
    val guides by overlays.guidesFlow.collectAsState()
    val style = LocalStyle.current

    // Both flows are collected before this return, so the composable stays subscribed and redraws
    // as soon as either flag turns true.
    if (!gridOn && !isEditingGuides) return

    // Outside editing an empty GuideSet is passed, so only the grid is drawn. Guides are visible
    // only while they are being edited.
    OverlayLayer(
        grid = grid,
        guides = if (isEditingGuides) guides else GuideSet(),
        palette = style.palette,
        videoRect = videoRect,
    )
}

@Composable
internal fun GuideEditorLayer(
    overlays: OverlayStore,
    rect: Rect,
    selected: Uuid?,
    onSelect: (Uuid?) -> Unit,
) {
    val guides by overlays.guidesFlow.collectAsState()
    val editor = rememberGuideEditor(overlays)
    val style = LocalStyle.current
    GuideCanvas(
        editor = editor,
        guides = guides,
        videoRect = rect,
        palette = style.palette,
        selected = selected,
        onSelect = onSelect,
    )
}

@Composable
internal fun SelectedGuidePalette(
    overlays: OverlayStore,
    id: Uuid,
    rect: Rect,
    onDeleted: () -> Unit,
) {
    val guideSet by overlays.guidesFlow.collectAsState()
    // If the id is no longer in the set, for example after the guide is removed, nothing is drawn.
    // The caller's selection is not cleared here.
    val guide = guideSet.guides.firstOrNull { it.id == id } ?: return
    val editor = rememberGuideEditor(overlays)
    val style = LocalStyle.current
    GuidePalette(
        editor = editor,
        guide = guide,
        videoRect = rect,
        palette = style.palette,
        onDeleted = onDeleted,
    )
}

@Composable
private fun rememberGuideEditor(overlays: OverlayStore): GuideEditor =
    remember(overlays) {
        GuideEditor(
            guides = { overlays.guides },
            canAdd = { overlays.canAddGuide },
            nextColorIndex = { overlays.nextColorIndex },
            add = { overlays.add(it) },
            move = overlays::moveGuide,
            commitMove = { overlays.commitMove() },
            setColor = { id, ci -> overlays.setColor(id, ci) },
            remove = { overlays.removeGuide(it) },
        )
    }

@Composable
internal fun archer(container: AppContainerApi): Boolean {
    // Read the settings state so this recomposes when settings change.
    container.settings.settingsFlow.collectAsState().value
    return container.practisesArchery
}
