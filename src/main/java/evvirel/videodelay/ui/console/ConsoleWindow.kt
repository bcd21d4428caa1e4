package evvirel.videodelay.ui.console

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ViewSidebar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.ConsoleState
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.ui.AlwaysDark
import evvirel.videodelay.ui.AppTheme
import evvirel.videodelay.ui.LocalStyle
import evvirel.videodelay.ui.Style
import evvirel.videodelay.ui.CapsuleShape
import evvirel.videodelay.ui.compose
import evvirel.videodelay.ui.console.ConsoleFont.tabular
import evvirel.videodelay.ui.controlGlass
import evvirel.videodelay.ui.glassPress
import evvirel.videodelay.ui.localization.LocalStrings
import kotlinx.coroutines.delay

/** Height of the window's top bar; the sidebar's toggle strip has the same height. */
val BAR_HEIGHT = 52.dp

/** Height of the capsules in the top bar. */
val BAR_ITEM_HEIGHT = 32.dp

/**
 * The full width of the open sidebar. foldWidth narrows it as the sidebar closes.
 */
private val SIDEBAR_WIDTH = 260.dp

/** How long the bar stays after the last pointer move or press while a session runs. */
private const val BAR_HIDE_MILLIS = 3000L

/** The glass capsule of a bar item. */
@Composable
fun Modifier.barGlass(): Modifier = controlGlass(LocalStyle.current, CapsuleShape)

/**
 * The console window's content. It provides the style, the strings of the chosen language and
 * reduce motion, then shows the device sidebar beside the top bar and the video wall.
 */
@Composable
fun ConsoleWindow(container: ConsoleContainerApi) {
    val dark = isSystemInDarkTheme()
    // Rebuilt only when dark mode changes; the console has no contrast setting of its own.
    val style = remember(dark) { Style(Palette.resolved(dark), false, false) }
    val languageChoice by container.languageChoice.collectAsState()
    // Keyed on the language choice, so a change applies to the whole window at once.
    val strings = remember(container, languageChoice) { container.languages.localizer(languageChoice) }
    // reduceMotion is passed down through LocalReduceMotion, so every ConsoleMotion curve below
    // can follow it.
    val reduceMotion by container.reduceMotion.collectAsState()
    AppTheme(style = style, dark = dark) {
        CompositionLocalProvider(LocalStrings provides strings, LocalReduceMotion provides reduceMotion) {
            ConsoleScreen(container)
        }
    }
}

/**
 * The sidebar, the bar, and below the bar the video wall, or the pairing panel while no
 * emplacement shows; the announcements sit over the bottom of the wall.
 */
@Composable
private fun ConsoleScreen(container: ConsoleContainerApi) {
    val console = container.console
    val state by console.stateFlow.collectAsState()
    val palette = LocalStyle.current.palette
    val reduceMotion = LocalReduceMotion.current
    // Leaving the window tells the facade the console disappeared.
    DisposableEffect(console) { ConsoleDisposer(console) }

    // The sidebar starts open. Its toggle moves into the bar only while it is closed.
    var showsSidebar by remember { mutableStateOf(true) }
    var showsPairing by remember { mutableStateOf(false) }
    var isMenuOpen by remember { mutableStateOf(false) }
    // While a session runs and no bar menu is open, the bar hides once the pointer has rested for
    // a while; any move or press brings it back.
    val activity = remember { mutableIntStateOf(0) }
    // pointerInput(Unit) starts watchPresses once and never restarts it, so it gets this State
    // holder to read the latest value instead of the first.
    val counts = rememberUpdatedState(state.setup.hasStarted && !isMenuOpen)
    var showsBar by remember { mutableStateOf(true) }
    // Every bump of activity, and every change of counts, restarts this effect and cancels the
    // pending delay. The bar hides 3000 ms after the last move or press.
    LaunchedEffect(activity.intValue, counts.value) {
        // Setting the flag first means every restart shows the bar again. When counts is false,
        // the bar stays shown.
        showsBar = true
        if (counts.value) {
            delay(BAR_HIDE_MILLIS)
            showsBar = false
        }
    }
    // A 0..1 fraction that foldWidth turns into the sidebar's shown width.
    val sidebar by animateFloatAsState(
        targetValue = if (showsSidebar) 1f else 0f,
        animationSpec = ConsoleMotion.curve(reduce = reduceMotion),
        label = "console.sidebar",
    )

    // The pointer watcher sits on the whole row, so moves over the sidebar, the bar and the wall
    // all keep the bar up.
    Row(
        Modifier
            .fillMaxSize()
            .background(palette.window.compose())
            .pointerInput(Unit) { awaitPointerEventScope { watchPresses(activity, counts) } },
    ) {
        // The sidebar folds to the left; the clip hides the part past the folded width.
        DeviceSidebar(
            container,
            Modifier.clipToBounds().foldWidth(sidebar).width(SIDEBAR_WIDTH).fillMaxHeight(),
        ) { SidebarToggle { showsSidebar = false } }
        // weight(1f) lets the bar and the wall take whatever width the folded sidebar leaves.
        Column(Modifier.weight(1f).fillMaxHeight()) {
            // The bar expands and shrinks vertically, so the wall grows into its space while it is
            // hidden.
            AnimatedVisibility(
                visible = showsBar,
                enter = fadeIn(ConsoleMotion.curve(reduce = reduceMotion)) +
                    expandVertically(ConsoleMotion.curve(reduce = reduceMotion)),
                exit = fadeOut(ConsoleMotion.curve(reduce = reduceMotion)) +
                    shrinkVertically(ConsoleMotion.curve(reduce = reduceMotion)),
            ) {
                // onMenuOpenChange feeds isMenuOpen, which stops the hide timer while a bar menu
                // is open.
                ConsoleBar(
                    container, state,
                    showsSidebarToggle = !showsSidebar,
                    onShowSidebar = { showsSidebar = true },
                    onAddDevice = { showsPairing = true },
                    onMenuOpenChange = { isMenuOpen = it },
                )
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The pairing panel stands in for the wall whenever no emplacement is shown.
                if (VideoWallRules.shown(state).isEmpty()) {
                    PairingPanel(container, Modifier.align(Alignment.Center))
                } else {
                    // The wall's captions and badges sit on dark glass over the video, whatever the system's mode.
                    AlwaysDark { VideoWall(container, Modifier.fillMaxSize()) }
                }
                // The announcement comes after the wall in the Box, so it is drawn on top,
                // whichever of the two is shown.
                AlwaysDark { Announcement(container, state, Modifier.align(Alignment.BottomCenter)) }
            }
        }
    }

    // The dialog sits outside the row, so opening it leaves the layout untouched.
    if (showsPairing) {
        PairingDialog(container, onClose = { showsPairing = false })
    }
}

/**
 * The top bar: the status badge, the layout picker, the delay, then adding a device and starting
 * or ending the session.
 */
@Composable
private fun ConsoleBar(
    container: ConsoleContainerApi,
    state: ConsoleState,
    showsSidebarToggle: Boolean,
    onShowSidebar: () -> Unit,
    onAddDevice: () -> Unit,
    onMenuOpenChange: (Boolean) -> Unit,
) {
    val console = container.console
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    Row(
        Modifier.fillMaxWidth().height(BAR_HEIGHT).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The bar shows the toggle only while the sidebar is closed, because the open sidebar
        // carries its own.
        if (showsSidebarToggle) SidebarToggle(onShowSidebar)
        Box(
            Modifier.height(BAR_ITEM_HEIGHT).barGlass().padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                ConsoleWindowRules.badge(state, strings),
                color = palette.onGlass.compose(),
                maxLines = 1,
                style = ConsoleFont.bodyMedium.tabular(),
            )
        }
        LayoutPicker(container, onMenuOpenChange)
        // The delay capsule is capped at 380 dp. The spacer after it takes the rest of the width.
        Box(
            Modifier.height(BAR_ITEM_HEIGHT).widthIn(max = 380.dp).barGlass().padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            DelaySlider(console)
        }
        // The weighted spacer pushes add device and start or end to the trailing edge.
        Spacer(Modifier.weight(1f))
        ConsoleButton(strings["CONSOLE.addDevice"], onClick = onAddDevice)
        // Start turns into End session once a run has started.
        if (ConsoleWindowRules.showsEndSession(state)) {
            ConsoleButton(strings["CONSOLE.endSession"], onClick = { console.endSession() })
        } else {
            // Start stays visible but disabled until canStart allows it.
            ConsoleButton(
                strings["CONSOLE.start"],
                onClick = { console.start() },
                kind = ConsoleButtonKind.prominent,
                enabled = ConsoleWindowRules.canStart(state),
            )
        }
    }
}

/** Shows or hides the device sidebar. */
@Composable
private fun SidebarToggle(onClick: () -> Unit) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    Icon(
        Icons.AutoMirrored.Rounded.ViewSidebar,
        strings["CONSOLE.devices"],
        Modifier.size(BAR_ITEM_HEIGHT).clip(CircleShape).glassPress(onClick).padding(6.dp),
        tint = palette.onGlassSecondary.compose(),
    )
}

/** The console's current announcement, read out as a polite live region while it lasts. */
@Composable
private fun Announcement(container: ConsoleContainerApi, state: ConsoleState, modifier: Modifier) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    val announcement by container.console.announcementFlow.collectAsState()
    // With no announcement, nothing is drawn and nothing is read out.
    announcement?.let {
        // Order matters: 16 dp of margin outside the material and the 14 by 8 dp padding inside
        // it. The polite live region is read out without cutting off speech already under way.
        Text(
            ConsoleWindowRules.announcement(it, state, strings),
            modifier
                .padding(16.dp)
                .consoleMaterial()
                .padding(horizontal = 14.dp, vertical = 8.dp)
                .semantics { liveRegion = LiveRegionMode.Polite },
            color = palette.onGlass.compose(),
            style = ConsoleFont.callout,
        )
    }
}
