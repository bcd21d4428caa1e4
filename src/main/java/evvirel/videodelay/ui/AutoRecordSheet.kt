/*
 * Builds the always-dark sheet that explains an automatic take, and the small status pill shown
 * while automatic recording is armed or running. AutoRecordSheet reads localized strings and the
 * palette from composition locals, then stacks a title, three icon-and-text rows drawn by
 * AutoLine, and a full-width start button inside AdaptiveSheet. AutoRecordIndicator picks its dot
 * colour and label from isRecording alone and animates the colour change. Neither holds any
 * recording state: callers own the flag and decide what starting does.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.ui.localization.LocalStrings

/**
 * Explains an automatic take: what it is, what it needs, and what it costs, with a button that
 * starts it and closes the sheet.
 */
@Composable
fun AutoRecordSheet(onStart: () -> Unit, onDismiss: () -> Unit) {
    AlwaysDark {
        val s = LocalStrings.current
        val p = LocalStyle.current.palette
        AdaptiveSheet(onDismiss, p.canvas.compose()) {
            // navigationBarsPadding comes before the content padding, so the 24dp bottom gap is
            // measured above the system navigation bar rather than overlapping it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 24.dp)
                    .padding(top = 14.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = s.get("AUTO.title"),
                    color = p.onGlass.compose(),
                    style = systemStyle(FontWeight.Bold, 20.sp),
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    AutoLine(AppIcons.skeleton, s.get("AUTO.what"))
                    AutoLine(AppIcons.framing, s.get("AUTO.needs"))
                    AutoLine(AppIcons.battery, s.get("AUTO.cost"))
                }
                // The click lambda is remembered against both callbacks, so it is rebuilt only
                // when one of them changes. onStart runs before onDismiss, so the take is
                // requested before the sheet is asked to close.
                Button(
                    onClick = remember(onStart, onDismiss) {
                        {
                            onStart()
                            onDismiss()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = p.accent.compose()),
                ) {
                    Text(
                        text = s.get("AUTO.start"),
                        style = systemStyle(FontWeight.SemiBold, 17.sp),
                    )
                }
            }
        }
    }
}

@Composable
private fun AutoLine(icon: ImageVector, text: String) {
    val p = LocalStyle.current.palette
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A fixed 22dp-wide box centres each 17dp icon, so the text in all three rows starts at
        // the same x position even if icon shapes differ. The 2dp top padding, together with Top
        // alignment, sets the icon against the first line of text.
        Box(
            modifier = Modifier.width(22.dp).padding(top = 2.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description because the text beside it already carries the
            // meaning.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = p.accent.compose(),
            )
        }
        // Long localized text can wrap onto several lines. The row's Top alignment keeps the icon
        // beside the first line instead of centring it on the whole block.
        Text(
            text = text,
            color = p.onGlassSecondary.compose(),
            style = systemStyle(FontWeight.Normal, 16.sp),
        )
    }
}

/**
 * A glass pill with a dot and a label showing whether automatic recording is armed or recording.
 */
@Composable
fun AutoRecordIndicator(isRecording: Boolean, modifier: Modifier = Modifier) {
    val s = LocalStrings.current
    val style = LocalStyle.current
    val p = style.palette
    // When isRecording flips, the dot fades over 200 ms between the record colour and the
    // secondary colour. On first composition it simply starts at the target colour.
    val dot by animateColorAsState(
        targetValue = if (isRecording) p.record.compose() else p.onGlassSecondary.compose(),
        animationSpec = tween(200),
    )
    val label = s.get(if (isRecording) "AUTO.recording" else "AUTO.armed")
    // clearAndSetSemantics discards the dot's and text's own semantics, so accessibility services
    // read the pill as one node labelled with the current label. The block is remembered per
    // label, so it is rebuilt only when the state changes.
    Row(
        modifier = modifier
            .clearAndSetSemantics(remember(label) { { contentDescription = label } })
            .controlGlass(style)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 9dp circle carries no semantics of its own; its meaning reaches accessibility only
        // through the label set on the row.
        Box(Modifier.size(9.dp).background(dot, CircleShape))
        Text(
            text = label,
            color = p.onGlass.compose(),
            style = systemStyle(FontWeight.Medium, 13.sp),
        )
    }
}
