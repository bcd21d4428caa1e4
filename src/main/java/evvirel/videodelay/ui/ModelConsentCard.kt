/*
 * Drives a consent card from the state of a ModelContribution: the card's visibility comes from
 * its isAskingFlow, and its three buttons call dismissForNow, refuse and accept on the same
 * object. The buttons do not hide the card themselves, so it disappears only when one of those
 * calls changes what the flow holds.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import evvirel.videodelay.application.ModelContribution
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * Card asking the user for consent to contribute to the model.
 * Slides in while the contribution is asking and offers a close button plus no/yes answers.
 */
@Composable
fun ModelConsentCard(contribution: ModelContribution, modifier: Modifier = Modifier) {
    // Calling collectAsState without an initial value needs isAskingFlow to be a StateFlow, and
    // each new value it holds recomposes the card.
    val asking by contribution.isAskingFlow.collectAsState()
    val s = LocalStrings.current
    val style = LocalStyle.current
    // The slide lambda receives the card's full height, so a 200px card starts 100px below its
    // final place and rises while fading in. The exit animation mirrors this.
    val enter = fadeIn() + slideInVertically { it / 2 }
    val exit = fadeOut() + slideOutVertically { it / 2 }

    AnimatedVisibility(visible = asking, enter = enter, exit = exit, modifier = modifier) {
        // Modifier order matters here: the 10dp bottom padding sits outside the glass shape, the
        // 420dp width cap bounds it, and the 14dp padding after controlGlass falls inside the
        // rounded area.
        Column(
            modifier = Modifier
                .padding(bottom = 10.dp)
                .widthIn(max = 420.dp)
                .controlGlass(style, RoundedCornerShape(22.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The weight lets the text take all width left over, so the close button stays at
                // the row's end.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(s["MODEL.title"], color = style.palette.onGlass.compose(),
                        style = systemStyle(FontWeight.SemiBold, 15.sp))
                    Text(s["MODEL.subtitle"], color = style.palette.onGlassSecondary.compose(),
                        style = systemStyle(FontWeight.Normal, 13.sp))
                }
                IconButton(onClick = contribution::dismissForNow, modifier = Modifier.size(28.dp)) {
                    Icon(AppIcons.close, contentDescription = s["MODEL.close"], modifier = Modifier.size(14.dp),
                        tint = style.palette.onGlassSecondary.compose())
                }
            }
            // spacedBy with Alignment.End packs the answers to the right with 8dp gaps, so yes,
            // listed last, ends up rightmost.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top) {
                Answer(s["MODEL.no"], contribution::refuse)
                Answer(s["MODEL.yes"], contribution::accept)
            }
        }
    }
}

@Composable
private fun Answer(title: String, onClick: () -> Unit) {
    val style = LocalStyle.current
    OutlinedButton(
        onClick = onClick,
        border = BorderStroke(1.dp, style.palette.onGlass.compose().copy(alpha = 0.35f)),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 6.dp),
    ) {
        Text(title, color = style.palette.onGlass.compose(), style = systemStyle(FontWeight.SemiBold, 15.sp))
    }
}
