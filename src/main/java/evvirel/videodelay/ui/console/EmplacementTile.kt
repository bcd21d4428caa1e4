package evvirel.videodelay.ui.console

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import evvirel.videodelay.application.ConsoleFacade
import evvirel.videodelay.domain.Emplacement
import evvirel.videodelay.domain.EmplacementID
import evvirel.videodelay.domain.GuideSet
import evvirel.videodelay.ui.GuideCanvas
import evvirel.videodelay.ui.GuidePalette
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.OverlayLayer
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.localization.LocalStrings
import kotlin.uuid.Uuid
import evvirel.videodelay.domain.ConsoleState

/**
 * One tile of the video wall: the picture, the guide overlay and editor, the
 * hover/edit controls, the live pill, the caption and the clear-guides
 * confirmation.
 */
@Composable
fun EmplacementTile(
    container: ConsoleContainerApi,
    emplacement: EmplacementID,
    /**
     * Applied to the tile body.
     */
    modifier: Modifier = Modifier,
    /**
     * Called on a single tap on the tile; a double tap focuses the emplacement.
     */
    onTap: (() -> Unit)? = null,
) {
    val console: ConsoleFacade = container.console
    // The State holder is kept alongside the delegated value so it can be handed to the overlay,
    // which reads the current console state itself.
    val stateHolder = console.stateFlow.collectAsState()
    // Reading through the delegate subscribes this composable, so every new console state
    // recomposes the tile.
    val state: ConsoleState by stateHolder
    // Grid, guides and link below all come from this model, read again from the latest state on
    // each recomposition.
    val model: Emplacement = state.emplacements[emplacement]
    val palette = LocalStyle.current.palette
    val strings = LocalStrings.current
    // One shape serves both the clip and the hairline border, so the border follows the same
    // rounded corners as the clipped content.
    val shape = RoundedCornerShape(8.dp)

    // The interaction source is remembered so hover tracking survives recomposition; hoverable
    // writes into it and the state below reads from it.
    val hover = remember { MutableInteractionSource() }
    val isHovered by hover.collectIsHoveredAsState()
    // These flags are kept as MutableState holders, not plain vars, because the overlay is given
    // the holders and writes into them.
    val isEditingGuidesState = remember { mutableStateOf(false) }
    var isEditingGuides by isEditingGuidesState
    val selectedGuideState = remember { mutableStateOf<Uuid?>(null) }
    var selectedGuide by selectedGuideState
    // Whether the clear-lines confirmation is shown.
    val isConfirmingClearState = remember { mutableStateOf(false) }
    var isConfirmingClear by isConfirmingClearState
    // Whether a layer button's menu is open.
    val menuShown = remember { mutableStateOf(false) }

    // The tile's size, published by `onSizeChanged` for the video-area math below.
    var tileSize by remember { mutableStateOf(IntSize.Zero) }
    // The picture's display size, as reported by the container.
    val pictureSize by container.displaySize(emplacement).collectAsState()
    // The picture area inside the tile; the overlay and the guide canvas draw
    // only there.
    val videoRect = VideoWallRules.videoRect(tileSize, pictureSize)

    // The pointer handler is keyed on the emplacement only, so it reads the
    // latest tap callback through this state.
    val currentOnTap by rememberUpdatedState(onTap)

    // The clip comes first, so the background and every child are cut to the rounded shape, and
    // the hairline Box is drawn last so it stays on top.
    Box(
        modifier = modifier
            .clip(shape)
            .background(palette.canvas.compose())
            .onSizeChanged { tileSize = it }
            // The hover state drives the controls overlay.
            .hoverable(interactionSource = hover)
            // A double tap focuses the emplacement; a single tap calls the
            // caller's handler.
            .pointerInput(emplacement) {
                // Because onDoubleTap is set, a single tap reaches currentOnTap only after the
                // double-tap timeout has passed without a second tap.
                detectTapGestures(
                    onDoubleTap = { console.focus(emplacement) },
                    onTap = { currentOnTap?.invoke() },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The live picture.
        container.Picture(
            emplacement = emplacement,
            modifier = Modifier.fillMaxSize(),
        )
        // Grid and guides drawn over the picture area; the guides are passed
        // only while editing.
        val guides = if (isEditingGuides) model.guides else GuideSet()
        // The overlay is always composed, so the grid shows even when not editing; outside editing
        // it gets an empty guide set.
        OverlayLayer(
            grid = model.grid,
            guides = guides,
            palette = palette,
            videoRect = videoRect,
        )
        // While editing, the guide canvas and the selected guide's palette
        // cover the picture area.
        if (isEditingGuides && videoRect != null) {
            // The editor is remembered inside this branch, so it is dropped when editing ends or
            // videoRect becomes null, and a fresh one is created the next time editing starts.
            val editor = rememberGuideEditor(container, emplacement)
            // The canvas takes model.guides directly, not the local guides value, so it always
            // works on the full current set.
            GuideCanvas(
                editor = editor,
                guides = model.guides,
                videoRect = videoRect,
                palette = palette,
                selected = selectedGuide,
                onSelect = { selectedGuide = it },
            )
            // The selected id is looked up in the current guide set on every recomposition; if
            // that guide is gone, no palette is shown, but the id stays selected.
            selectedGuide?.let { id -> model.guides.guides.firstOrNull { it.id == id } }?.let { guide ->
                GuidePalette(
                    editor = editor,
                    guide = guide,
                    videoRect = videoRect,
                    palette = palette,
                    onDeleted = { selectedGuide = null },
                )
            }
        }
        // The hover/edit controls fade in and out with the console motion curve.
        AnimatedVisibility(
            visible = isHovered || isEditingGuides || menuShown.value,
            modifier = Modifier.align(Alignment.TopStart),
            enter = fadeIn(ConsoleMotion.curve()),
            exit = fadeOut(ConsoleMotion.curve()),
        ) {
            // The overlay receives the MutableState holders rather than their values, so its edit,
            // selection and clear-confirm toggles write straight into this tile's state.
            CompositionLocalProvider(LocalMenuShown provides menuShown) {
                // Inside AnimatedVisibility the overlay leaves composition once the fade-out ends,
                // so anything it remembers is dropped when the controls hide.
                overlayContent(
                    container = container,
                    emplacement = emplacement,
                    model = model,
                    strings = strings,
                    console = console,
                    consoleState = stateHolder,
                    isEditingGuides = isEditingGuidesState,
                    selectedGuide = selectedGuideState,
                    palette = palette,
                    isConfirmingClear = isConfirmingClearState,
                )
            }
        }
        // Live badge, top-right, while the emplacement's link is carrying.
        if (model.link.isCarrying) {
            // The pill is given the whole state and the id rather than the model alone.
            LivePill(
                state = state,
                id = emplacement,
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
        // Bottom caption, see [Caption].
        Caption(
            state = state,
            id = emplacement,
            modifier = Modifier.align(Alignment.BottomStart),
        )
        // Hairline edge drawn over the whole tile.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(1.dp, palette.hairline.compose(), shape),
        )
    }

    // Confirmation before clearing all guides of the emplacement.
    if (isConfirmingClear) {
        // This is composed outside the tile Box, so the tile's clip, hover and tap handling do not
        // apply to it.
        ConsoleConfirm(
            title = strings["CONSOLE.clearLinesTitle"],
            message = null,
            confirm = strings["CONSOLE.clearLinesConfirm"],
            onConfirm = remember(console, emplacement) {
                {
                    // The callback is keyed on console and emplacement, so it is rebuilt only when
                    // they change. It writes through the remembered selection holder, so clearing
                    // the selection still reaches the current state.
                    console.clearGuides(emplacement)
                    // The cleared guide can no longer stay selected.
                    selectedGuide = null
                }
            },
            onDismiss = { isConfirmingClear = false },
        )
    }
}
