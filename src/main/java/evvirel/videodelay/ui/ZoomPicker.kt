/*
 * Draws a row of round lens buttons inside a glass capsule, one per stop in lenses.stops. The stop
 * that activeStop(zoom) returns is shown as active: it gets a dim fill, accent-coloured and larger
 * text, and a label built from the live zoom instead of the stop. Tapping any button passes that
 * button's stop to onSelect. Style and strings come from composition locals.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import evvirel.videodelay.domain.CameraLenses
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.localization.LocalStrings

/** The console's lens selector: one round button per lens stop, with the active stop
 *  showing the live zoom value. */
@Composable
fun ZoomPicker(lenses: CameraLenses, zoom: Double, onSelect: (Double) -> Unit) {
    val style = LocalStyle.current
    val strings = LocalStrings.current
    // Each stop is compared with this result by equality, so the active look appears only on a
    // stop exactly equal to it.
    val active = lenses.activeStop(zoom)
    // A glass capsule holding the row of lens buttons.
    Row(
        modifier = Modifier.controlGlass(style).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (stop in lenses.stops) {
            val isActive = stop == active
            // The active label follows the live zoom, not the stop; with zoom 1.4 the active
            // button shows the formatted 1.4 followed by "×". Inactive buttons show their
            // formatted stop with no "×".
            val label = if (isActive) ZoomFormat.format(zoom, strings.locale) + "×" else ZoomFormat.format(stop, strings.locale)
            // The clip comes before the background, so the dim fill is drawn as a circle.
            Box(
                modifier = Modifier.size(38.dp).clip(CircleShape)
                    .then(
                        if (isActive) Modifier.background(Color.Black.copy(alpha = 0.3f)) else Modifier
                    )
                    .glassPress(onClick = { onSelect(stop) })
                    .semantics(mergeDescendants = false) {
                        // The spoken text is built from the stop, never the live zoom, so the
                        // screen reader names the lens even while the visible label shows another
                        // value.
                        val spoken = L.Zoom.spoken(ZoomFormat.format(stop, strings.locale))
                        contentDescription = strings.format(spoken, ZoomFormat.format(stop, strings.locale))
                        // Marks the active stop as selected for accessibility services, matching
                        // the visual highlight.
                        selected = isActive
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The active lens is drawn in the accent colour, the rest in the glass text colour.
                Text(
                    text = label,
                    color = compose(if (isActive) style.palette.accent else style.palette.onGlass),
                    softWrap = false,
                    maxLines = 1,
                    style = roundedStyle(
                        FontWeight.SemiBold,
                        if (isActive) 13.sp else 12.sp,
                    ),
                )
            }
        }
    }
}
