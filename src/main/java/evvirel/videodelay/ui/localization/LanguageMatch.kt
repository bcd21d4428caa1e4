package evvirel.videodelay.ui.localization

import java.util.Locale

/**
 * Platform-free language negotiation, kept pure and testable.
 *
 * Picks the shipped language that best matches the user's requested locales: the
 * first requested whose (normalized) match is a bundled language, or null.
 */
object LanguageMatch {

    /**
     * The code from [available] that best fits [requested] (most preferred first),
     * or null when [available] offers none.
     */
    fun match(requested: List<Locale>, available: Collection<String>): String? {
        for (locale in requested) {
            val language = locale.language.lowercase()
            // Null means this locale cannot match, so the loop moves on to the next requested one.
            val code: String? = when (language) {
                "iw" -> "he" // legacy Hebrew
                "in" -> "id" // legacy Indonesian
                "ji" -> "yi" // legacy Yiddish
                "no", "nn" -> "nb" // Norwegian -> Bokmål
                "zh" -> if (isSimplified(locale)) "zh-Hans" else null
                "pt" -> if (locale.country.equals("BR", ignoreCase = true) && "pt-BR" in available) {
                    "pt-BR"
                } else {
                    "pt"
                }
                else -> language
            }
            // Returns on the first hit, so requested order is the priority; later, better matches
            // are ignored.
            if (code != null && code in available) return code
        }
        return null
    }

    /**
     * A Chinese locale is Simplified when its script is Hans, or, without a script,
     * when its region isn't TW, HK or MO.
     */
    private fun isSimplified(locale: Locale): Boolean {
        val script = locale.script
        // An explicit script overrides the region, so zh-Hant-CN counts as Traditional.
        return if (script.isNotEmpty()) {
            script.equals("Hans", ignoreCase = true)
        } else {
            locale.country.uppercase() !in setOf("TW", "HK", "MO")
        }
    }

    fun locale(code: String): Locale = Locale.forLanguageTag(code)
}
