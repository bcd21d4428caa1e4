package evvirel.videodelay.ui

import evvirel.videodelay.domain.swiftRounded
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Locale-safe format of a zoom factor, rounded to one decimal.
 */
object ZoomFormat {
    fun format(factor: Double, locale: Locale): String {
        // Rounds in tenths: 1.24 becomes 12.4, rounds to 12, giving 1.2.
        val rounded = swiftRounded(factor * 10) / 10
        // "0.#" drops a zero tenth, so 2.0 prints "2".
        val f = DecimalFormat("0.#", DecimalFormatSymbols.getInstance(locale))
        return f.format(rounded)
    }
}
