/*
 * Builds the app's Compose theme from a domain Palette and Style. colorScheme maps palette colours
 * onto Material 3 roles, and AppTheme wraps content in MaterialTheme with that scheme and a tuned
 * typography. AppTheme also provides the Nunito family through LocalRounded and the active Style
 * through LocalStyle. AlwaysDark reads the current Style and re-enters AppTheme with the dark
 * palette. roundedStyle reads the family from the nearest AppTheme, so it only gets Nunito inside
 * one.
 */
package evvirel.videodelay.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import evvirel.videodelay.domain.Palette
import evvirel.videodelay.domain.RGBA
import evvirel.videodelay.ui.resources.Res
import evvirel.videodelay.ui.resources.nunito_bold
import evvirel.videodelay.ui.resources.nunito_extrabold
import evvirel.videodelay.ui.resources.nunito_semibold
import org.jetbrains.compose.resources.Font

/**
 * Content outside any AppTheme sees Style.fallback. Being static, a new Style provided by AppTheme
 * recomposes the whole subtree below it.
 */
val LocalStyle = staticCompositionLocalOf { Style.fallback }

/**
 * Each channel is converted with toFloat and passed to Compose's float Color constructor, which
 * reads it as an sRGB fraction, so 0.5 means half intensity, not 0.5 out of 255.
 */
fun RGBA.compose(): Color = Color(red.toFloat(), green.toFloat(), blue.toFloat(), alpha.toFloat())

/** The same conversion called as a plain function. */
@JvmName("composeOf")
fun compose(color: RGBA): Color = color.compose()

/**
 * Outside AppTheme this resolves to FontFamily.Default, since LocalRounded's default is used when
 * nothing provides it.
 */
val Rounded: FontFamily @Composable @ReadOnlyComposable get() = LocalRounded.current

/**
 * Loads the three bundled weights through the resource Font composable. It wraps them in one
 * family so a TextStyle asking for SemiBold, Bold or ExtraBold picks the matching file.
 */
@Composable
private fun roundedFamily(): FontFamily {
    val semibold = Font(Res.font.nunito_semibold, FontWeight.SemiBold)
    val bold = Font(Res.font.nunito_bold, FontWeight.Bold)
    val extraBold = Font(Res.font.nunito_extrabold, FontWeight.ExtraBold)
    // Keyed on the three fonts, so the family is rebuilt only when one of them changes, not on
    // every recomposition.
    return remember(semibold, bold, extraBold) { FontFamily(semibold, bold, extraBold) }
}

/**
 * Read-only composable because it reads Rounded from composition, so it must be called during
 * composition and inherits whatever family the nearest AppTheme provided.
 */
@Composable @ReadOnlyComposable
fun roundedStyle(weight: FontWeight, size: TextUnit): TextStyle = TextStyle(
    fontSize = size,
    fontWeight = weight,
    fontFamily = Rounded,
    // tabular figures so digits keep a fixed width
    fontFeatureSettings = "tnum",
)

/**
 * Leaves fontFamily unset, so the platform default font applies. Line height is a quarter above
 * the size: 16.sp gives 20.sp.
 */
fun systemStyle(weight: FontWeight, size: TextUnit): TextStyle = TextStyle(
    fontSize = size,
    fontWeight = weight,
    lineHeight = size * 1.25f,
)

/**
 * Both branches receive the same role mapping; dark only chooses whether the dark or light
 * Material builder is used.
 */
fun colorScheme(palette: Palette, dark: Boolean): ColorScheme {
    val accent = palette.accent.compose()
    val onAccent = Color.White
    val window = palette.window.compose()
    val panel = palette.panel.compose()
    val popover = palette.popover.compose()
    val text = palette.onGlass.compose()
    val secondary = palette.onGlassSecondary.compose()
    val hairline = palette.hairline.compose()
    val record = palette.record.compose()
    val muted = palette.accentMuted.compose()
    // White is used as the content colour on accent, success and record fills. Error roles use the
    // record colour. surfaceTint is transparent so Material's tonal elevation adds no primary tint
    // to raised surfaces. inverseSurface and inverseOnSurface swap text and window.
    return if (dark) darkColorScheme(
        primary = accent,
        onPrimary = onAccent,
        primaryContainer = muted,
        onPrimaryContainer = text,
        inversePrimary = accent,
        secondary = secondary,
        onSecondary = onAccent,
        secondaryContainer = popover,
        onSecondaryContainer = text,
        tertiary = palette.success.compose(),
        onTertiary = onAccent,
        tertiaryContainer = palette.successMuted.compose(),
        onTertiaryContainer = text,
        background = window,
        onBackground = text,
        surface = panel,
        onSurface = text,
        surfaceVariant = popover,
        onSurfaceVariant = secondary,
        surfaceTint = Color.Transparent,
        inverseSurface = text,
        inverseOnSurface = window,
        error = record,
        onError = onAccent,
        errorContainer = record,
        onErrorContainer = onAccent,
        outline = hairline,
        outlineVariant = hairline,
        scrim = Color.Black,
        surfaceBright = popover,
        surfaceContainer = panel,
        surfaceContainerHigh = panel,
        surfaceContainerHighest = popover,
        surfaceContainerLow = panel,
        surfaceContainerLowest = window,
        surfaceDim = window,
        primaryFixed = accent,
        primaryFixedDim = accent,
        onPrimaryFixed = onAccent,
        onPrimaryFixedVariant = onAccent,
        secondaryFixed = popover,
        secondaryFixedDim = popover,
        onSecondaryFixed = text,
        onSecondaryFixedVariant = text,
        tertiaryFixed = palette.success.compose(),
        tertiaryFixedDim = palette.success.compose(),
        onTertiaryFixed = onAccent,
        onTertiaryFixedVariant = onAccent,
    ) else lightColorScheme(
        primary = accent,
        onPrimary = onAccent,
        primaryContainer = muted,
        onPrimaryContainer = text,
        inversePrimary = accent,
        secondary = secondary,
        onSecondary = onAccent,
        secondaryContainer = popover,
        onSecondaryContainer = text,
        tertiary = palette.success.compose(),
        onTertiary = onAccent,
        tertiaryContainer = palette.successMuted.compose(),
        onTertiaryContainer = text,
        background = window,
        onBackground = text,
        surface = panel,
        onSurface = text,
        surfaceVariant = popover,
        onSurfaceVariant = secondary,
        surfaceTint = Color.Transparent,
        inverseSurface = text,
        inverseOnSurface = window,
        error = record,
        onError = onAccent,
        errorContainer = record,
        onErrorContainer = onAccent,
        outline = hairline,
        outlineVariant = hairline,
        scrim = Color.Black,
        surfaceBright = popover,
        surfaceContainer = panel,
        surfaceContainerHigh = panel,
        surfaceContainerHighest = popover,
        surfaceContainerLow = panel,
        surfaceContainerLowest = window,
        surfaceDim = window,
        primaryFixed = accent,
        primaryFixedDim = accent,
        onPrimaryFixed = onAccent,
        onPrimaryFixedVariant = onAccent,
        secondaryFixed = popover,
        secondaryFixedDim = popover,
        onSecondaryFixed = text,
        onSecondaryFixedVariant = text,
        tertiaryFixed = palette.success.compose(),
        tertiaryFixedDim = palette.success.compose(),
        onTertiaryFixed = onAccent,
        onTertiaryFixedVariant = onAccent,
    )
}

@Composable
fun AlwaysDark(content: @Composable () -> Unit) {
    val style = LocalStyle.current
    // Remembered per incoming style, so the copy with Palette.dark is made again only when the
    // outer Style changes. Every other Style field is kept.
    val darkStyle = remember(style) { style.copy(palette = Palette.dark) }
    AppTheme(darkStyle, dark = true, content = content)
}

@Composable
fun AppTheme(style: Style, dark: Boolean, content: @Composable () -> Unit) {
    // The scheme is rebuilt on each recomposition of AppTheme. The providers sit inside
    // MaterialTheme, so content sees both the Material values and the Rounded and Style locals.
    MaterialTheme(colorScheme = colorScheme(style.palette, dark), typography = AppTypography) {
        CompositionLocalProvider(
            LocalRounded provides roundedFamily(),
            LocalStyle provides style,
            content = content,
        )
    }
}

/**
 * Private, so other code reaches it only through Rounded.
 */
private val LocalRounded = staticCompositionLocalOf<FontFamily> { FontFamily.Default }

/**
 * Starts from Material's default Typography and overrides five roles with fixed sizes, line
 * heights and zero letter spacing. All other roles keep their defaults.
 */
private val AppTypography: Typography = Typography().run {
    copy(
        titleMedium = titleMedium.copy(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.sp, lineHeight = 22.sp),
        bodyLarge = bodyLarge.copy(fontSize = 17.sp, letterSpacing = 0.sp, lineHeight = 22.sp),
        bodyMedium = bodyMedium.copy(fontSize = 15.sp, letterSpacing = 0.sp, lineHeight = 20.sp),
        bodySmall = bodySmall.copy(fontSize = 13.sp, letterSpacing = 0.sp, lineHeight = 18.sp),
        labelLarge = labelLarge.copy(fontSize = 17.sp, letterSpacing = 0.sp, lineHeight = 22.sp),
    )
}
