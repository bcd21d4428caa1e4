/*
 * Shows the headline row of the arrow speed sheet for an optional ArrowSoundResult. A measured
 * result shows the speed formatted from its km/h value beside a tappable approximation chip. An
 * abstained result shows a warning title over its reason text. No result shows a single
 * not-measured warning. Two private numeric helpers follow: one reads an Animatable's value
 * clamped at zero, and one blends two numbers with a clamped fraction.
 */
package evvirel.videodelay.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.ArrowSoundResult
import evvirel.videodelay.domain.L
import evvirel.videodelay.ui.localization.LocalStrings
import evvirel.videodelay.ui.localization.Localizer
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

@Composable
internal fun Headline(result: ArrowSoundResult?, onApproximate: () -> Unit) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The branches cover the measured and abstained subtypes plus null. The row's 52dp minimum
        // height means it never drops below that height, whichever branch renders.
        when (result) {
            is ArrowSoundResult.measured -> {
                // The L.Speed.value template is filled with the km/h figure, formatted with digits
                // = 0 in the Localizer's locale, so the number follows that locale's conventions.
                Text(
                    strings.format(
                        L.Speed.value(""),
                        ArrowSpeedRules.format(result.flight.kmh, digits = 0, locale = strings.locale)
                    ),
                    color = palette.onGlass.compose(),
                    style = roundedStyle(size = 40.sp, weight = FontWeight.Bold)
                )
                // The background is applied before glassPress and padding, so both the pill color
                // and the press area cover the padded region. Pressing the pill calls
                // onApproximate.
                Row(
                    Modifier
                        .background(palette.accentMuted.compose(), CircleShape)
                        .glassPress(onApproximate)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon has a null content description, so only the text beside it
                    // describes the chip.
                    Icon(
                        AppIcons.info,
                        null,
                        Modifier.size(13.dp),
                        palette.accent.compose()
                    )
                    Text(
                        strings["SPEED.approximateShort"],
                        color = palette.accent.compose(),
                        style = systemStyle(size = 12.sp, weight = FontWeight.SemiBold)
                    )
                }
            }

            is ArrowSoundResult.abstained -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // reasonTitle returns a string key that is looked up through strings[...].
                    // reason, by contrast, takes the Localizer and returns the finished text.
                    Warning(strings[ArrowSpeedRules.reasonTitle(result.reason)])
                    Text(
                        ArrowSpeedRules.reason(result.reason, strings),
                        color = palette.onGlassSecondary.compose(),
                        style = systemStyle(size = 13.sp, weight = FontWeight.Normal)
                    )
                }
            }

            // A null result means nothing was measured, so a plain warning is shown with no detail
            // line.
            null -> Warning(strings["SPEED.notMeasured"])
        }
    }
}

/**
 * Negative values, such as an animation overshooting below zero, read as 0.0. For example, -3.2f
 * gives 0.0 and 12.5f gives 12.5.
 */
private fun Animatable<Float, *>.display(): Double =
    max(0.0, value.toDouble())

private fun mix(a: Double, b: Double, t: Double): Double {
    // t is clamped to 0..1 before blending. So mix(10.0, 20.0, 0.25) gives 12.5, t = 1.7 gives
    // 20.0, and t = -0.5 gives 10.0.
    val fraction = min(1.0, max(0.0, t))
    return a + (b - a) * fraction
}
