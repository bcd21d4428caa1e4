package evvirel.videodelay.ui.localization

import java.util.Locale

/** Supplies the system's preferred locales and their text direction. */
interface SystemLocales {
    /**
     * Returned in order of preference, most preferred first.
     */
    fun preferred(): List<Locale>
    fun isRightToLeft(locale: Locale): Boolean
}
