/*
 * Playback transport controls for the review screen: an icon button whose width follows its icon
 * size, and a speed button that shows ReviewRules' label for the current rate. Both dim to 35%
 * opacity when disabled and take taps through glassPress. Their colors come from LocalStyle's
 * palette.
 */
package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * size is an Int read as dp for the icon. The touch area is that size plus 25 dp wide and always
 * 44 dp tall, so size 20 gives a 45 by 44 dp button.
 */
@Composable
internal fun TransportButton(
    icon: ImageVector,
    size: Int,
    enabled: Boolean,
    label: String? = null,
    onClick: () -> Unit,
) {
    val style = LocalStyle.current
    Box(
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.35f)
            .glassPress(onClick = onClick, enabled = enabled)
            .then(
                // Only labelled buttons get a content description.
                if (label != null)
                    Modifier.semantics(mergeDescendants = false) {
                        contentDescription = label
                    } else Modifier,
            )
            .size(width = (size + 25).dp, height = 44.dp),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, modifier = Modifier.size(size.dp), tint = style.palette.onGlass.compose())
    }
}

/**
 * The width is fixed at 54 by 44 dp, whatever label ReviewRules.speedLabel returns. Unlike
 * TransportButton, it sets no content description, so only the label text describes it.
 */
@Composable
internal fun SpeedButton(rate: Double, enabled: Boolean, onClick: () -> Unit) {
    val style = LocalStyle.current
    Box(
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.35f)
            .glassPress(onClick = onClick, enabled = enabled)
            .size(width = 54.dp, height = 44.dp),
        contentAlignment = Alignment.Center,
    ) {
        // RoundedCornerShape(50) is a percentage, so the half-transparent panel behind the label
        // has fully rounded ends.
        Text(
            ReviewRules.speedLabel(rate),
            style = roundedStyle(FontWeight.SemiBold, 13.sp),
            color = style.palette.onGlass.compose(),
            modifier = Modifier
                .background(style.palette.panel.compose().copy(alpha = 0.35f), RoundedCornerShape(50))
                .padding(horizontal = 10.dp, vertical = 7.dp),
        )
    }
}
