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

internal object ArrowSpeedRules {
    /**
     * digits must be non-negative or the pattern is not a valid format. With digits = 0, 87.6
     * becomes "88"; the locale picks the decimal separator.
     */
    fun format(kmh: Double, digits: Int, locale: Locale): String {
        val pattern = "%.${digits}f"
        return String.format(locale, pattern, kmh)
    }

    /**
     * Always two decimals: 1.5 gives "1.50", or "1,50" in a locale that uses a comma.
     */
    fun formatMeters(value: Double, locale: Locale): String {
        return String.format(locale, "%.2f", value)
    }

    /**
     * The when is exhaustive over AbstentionReason, so adding a reason will not compile until it
     * has a message key here.
     */
    fun reason(reason: AbstentionReason, strings: Localizer): String {
        return when (reason) {
            AbstentionReason.shooterOnset -> strings.get("SPEED.reason.shooterOnset")
            AbstentionReason.ambiguousOnset -> strings.get("SPEED.reason.ambiguousOnset")
            AbstentionReason.noConfidentOnset -> strings.get("SPEED.reason.noConfidentOnset")
            AbstentionReason.insufficientSamples -> strings.get("SPEED.reason.insufficientSamples")
            AbstentionReason.clippedSamples -> strings.get("SPEED.reason.clippedSamples")
            AbstentionReason.missingFirmUncertainty ->
                strings.get("SPEED.reason.missingFirmUncertainty")

            AbstentionReason.totalUncertaintyTooLarge ->
                strings.get("SPEED.reason.totalUncertaintyTooLarge")
        }
    }

    /**
     * Each title key is the matching message key from reason() with ".title" appended.
     */
    fun reasonTitle(reason: AbstentionReason): StringKey {
        return when (reason) {
            AbstentionReason.shooterOnset -> StringKey("SPEED.reason.shooterOnset.title")
            AbstentionReason.ambiguousOnset -> StringKey("SPEED.reason.ambiguousOnset.title")
            AbstentionReason.noConfidentOnset -> StringKey("SPEED.reason.noConfidentOnset.title")
            AbstentionReason.insufficientSamples -> StringKey("SPEED.reason.insufficientSamples.title")
            AbstentionReason.clippedSamples -> StringKey("SPEED.reason.clippedSamples.title")
            AbstentionReason.missingFirmUncertainty ->
                StringKey("SPEED.reason.missingFirmUncertainty.title")

            AbstentionReason.totalUncertaintyTooLarge ->
                StringKey("SPEED.reason.totalUncertaintyTooLarge.title")
        }
    }
}

@Composable
private fun Headline(result: ArrowSoundResult?, onApproximate: () -> Unit) {
    val strings = LocalStrings.current
    val palette = LocalStyle.current.palette
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null result means nothing was measured. Abstained shows the reason's title and its
        // explanation instead of a number.
        when (result) {
            is ArrowSoundResult.measured -> {
                // The speed is rounded to whole km/h in the user's locale before it goes into the
                // localized template.
                Text(
                    strings.format(
                        L.Speed.value(""),
                        ArrowSpeedRules.format(result.flight.kmh, digits = 0, locale = strings.locale)
                    ),
                    color = palette.onGlass.compose(),
                    style = roundedStyle(size = 40.sp, weight = FontWeight.Bold)
                )
                // glassPress sits before padding, so the whole pill, padding included, responds to
                // the tap.
                Row(
                    Modifier
                        .background(palette.accentMuted.compose(), CircleShape)
                        .glassPress(onApproximate)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon has no content description because the text next to it carries the
                    // meaning.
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
                    Warning(strings[ArrowSpeedRules.reasonTitle(result.reason)])
                    Text(
                        ArrowSpeedRules.reason(result.reason, strings),
                        color = palette.onGlassSecondary.compose(),
                        style = systemStyle(size = 13.sp, weight = FontWeight.Normal)
                    )
                }
            }

            null -> Warning(strings["SPEED.notMeasured"])
        }
    }
}

/**
 * Negative animated values read as 0.0, so the displayed speed never goes below zero.
 */
private fun Animatable<Float, *>.display(): Double =
    max(0.0, value.toDouble())

/**
 * Clamps t to 0..1, so the result stays between a and b: mix(10.0, 20.0, 0.25) is 12.5, and a t of
 * 1.5 gives 20.0.
 */
private fun mix(a: Double, b: Double, t: Double): Double {
    val fraction = min(1.0, max(0.0, t))
    return a + (b - a) * fraction
}
