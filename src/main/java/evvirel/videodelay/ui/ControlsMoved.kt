/*
 * Shows a centered, glass-styled caption saying the controls have moved; bottomControlsContent
 * puts it in place of the bottom controls in sensor mode.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * Centered caption telling the user that the controls have been moved.
 */
@Composable
internal fun ControlsMoved() {
    val strings = LocalStrings.current
    val style = LocalStyle.current
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Padding comes after controlGlass in the chain, so it lies inside the glass area around
        // the text.
        Text(
            text = strings.get("SENSOR.controlsMoved"),
            modifier = Modifier
                .controlGlass(style)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            style = systemStyle(FontWeight.Medium, 12.sp),
            color = style.palette.onGlassSecondary.compose(),
        )
    }
}
