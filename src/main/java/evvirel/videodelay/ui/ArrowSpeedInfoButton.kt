/*
 * Provides a 32dp square button holding an 18dp icon tinted with the palette accent; presses go
 * through glassPress.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** A glass icon button with an accessible label. */
@Composable
internal fun InfoButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    val accent = LocalStyle.current.palette.accent
    Box(
        Modifier
            .size(32.dp)
            .semantics {
                // The Button role and the label come from these semantics, because the Icon below
                // is given a null content description.
                role = Role.Button
                contentDescription = label
            }
            .glassPress(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, Modifier.size(18.dp), tint = accent.compose())
    }
}
