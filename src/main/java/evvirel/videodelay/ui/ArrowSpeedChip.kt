package evvirel.videodelay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.application.ClipReview
import evvirel.videodelay.ui.localization.LocalStrings

@Composable
fun ArrowSpeedChip(review: ClipReview, onOpen: () -> Unit) {
    val s = LocalStrings.current
    val style = LocalStyle.current
    val p = style.palette
    // Collected as state so each new reading recomposes the chip.
    val reading by review.arrowFlow.collectAsState()
    // Nothing to show until the rules produce a chip for the current reading.
    val (speed, tone) = ArrowSpeedRules.chip(reading, s) ?: return
    val distance = ArrowSpeedRules.chipDistance(reading, review.setup, s)
    // Exhaustive when: a new ChipTone value will not compile until it is given a colour here.
    val toneColor = when (tone) {
        ArrowSpeedRules.ChipTone.accent -> p.accent; ArrowSpeedRules.ChipTone.gold -> p.arrowImpact
        ArrowSpeedRules.ChipTone.quiet -> p.onGlassSecondary
    }
    // Padding comes last, so the press target and glass background both cover the padded area.
    Row(
        Modifier
            .glassPress(onOpen)
            .chipSemantics(speed, distance, s)
            .controlGlass(style)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative; the Row's semantics already carries the spoken label.
        Icon(AppIcons.speed, contentDescription = null, modifier = Modifier.size(15.dp), tint = toneColor.compose())
        Text(speed, color = p.onGlass.compose(), style = roundedStyle(FontWeight.SemiBold, 13.sp))
        // Divider and distance appear only when chipDistance returns a value.
        if (distance != null) {
            Box(Modifier.width(1.dp).height(11.dp).alpha(0.5f).background(p.onGlassSecondary.compose()))
            Text(distance, color = p.onGlassSecondary.compose(), style = roundedStyle(FontWeight.Medium, 11.sp))
        }
    }
}
