/*
 * Draws a 44 dp round glass button with a centred 20 dp stats icon. Tapping it runs showStats and
 * then reveal. When RootScreenRules.acceptsTaps rejects the current recording state, the button is
 * drawn at 0.35 alpha and glassPress receives enabled = false.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import evvirel.videodelay.domain.SessionState
import evvirel.videodelay.ui.localization.LocalStrings

// Circular glass button that opens the stats view and reveals the session controls.
// It is dimmed and disabled while a recording is running or finishing.
@Composable
internal fun StatsButton(state: SessionState, reveal: () -> Unit, showStats: () -> Unit) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    val enabled = RootScreenRules.acceptsTaps(state.recording)
    // Keyed on both callbacks, so the combined handler is rebuilt only when one of them changes.
    val openStats = remember(showStats, reveal) { { showStats(); reveal() } }
    // Alpha comes first, so the dimming covers the glass as well as the icon. The semantics label
    // is the only accessible name, because the icon's description is null.
    Box(
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.35f)
            .glassPress(onClick = openStats, enabled = enabled)
            .semantics { contentDescription = strings["ACTION.stats"] }
            .size(44.dp)
            .circleGlass(style),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = AppIcons.stats,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = style.palette.onGlass.compose()
        )
    }
}
