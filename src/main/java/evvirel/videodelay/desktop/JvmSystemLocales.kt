package evvirel.videodelay.desktop

import evvirel.videodelay.ui.localization.SystemLocales
import java.awt.ComponentOrientation
import java.util.Locale

/** The JVM's locale as the system's preferred one (set it with `-Duser.language=fr`). */
object JvmSystemLocales : SystemLocales {
    /**
     * The list holds only the JVM's default locale, never a list of fallbacks.
     */
    override fun preferred(): List<Locale> = listOf(Locale.getDefault())

    /**
     * The direction is taken from AWT's orientation for the locale, so for example Arabic or
     * Hebrew reads right to left.
     */
    override fun isRightToLeft(locale: Locale): Boolean = !ComponentOrientation.getOrientation(locale).isLeftToRight
}
