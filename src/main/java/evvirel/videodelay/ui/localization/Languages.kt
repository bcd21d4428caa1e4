package evvirel.videodelay.ui.localization

import evvirel.videodelay.domain.AppLanguage
import java.text.Collator
import java.util.Locale

/**
 * The catalog facade: the ordered shipped languages, their localized names, the
 * [Localizer] for a language code, and directionality. System locale and catalog
 * words are injected so the facade is testable without a device.
 */
class Languages(
    private val system: SystemLocales,
    private val platformWords: (String) -> Map<String, String> = { emptyMap() },
) {

    /** Codes ordered by localized name for display. */
    val codes: List<String> by lazy {
        // ROOT collation gives the same order whatever the device locale, since each name is in
        // its own language.
        val collator = Collator.getInstance(Locale.ROOT)
        CatalogStrings.languages
            .sortedWith { a, b -> collator.compare(name(a), name(b)) }
    }

    /** A language's name in its own language, for the settings list. */
    fun name(code: String): String {
        val locale = LanguageMatch.locale(code)
        // Blank names, or ones that merely echo the code, are dropped so AppLanguage.name can
        // supply its own.
        val native = locale.getDisplayName(locale).takeIf { it.isNotEmpty() && it != code }
        return AppLanguage.name(code, native)
    }

    /** The shipped code best matching the user's preferred languages, or null. */
    fun systemPreferred(): String? = LanguageMatch.match(system.preferred(), CatalogStrings.languages)

    /**
     * A [Localizer] for [code], falling back to the system preference and then English.
     */
    fun localizer(code: String? = null): Localizer {
        // An unshipped code is treated like no code, so a stale saved setting falls back instead
        // of failing.
        val chosen = code
            ?.takeIf { it in CatalogStrings.languages }
            ?: systemPreferred()
            ?: "en"
        return Localizer(chosen, platformWords(chosen))
    }

    /** Right-to-left direction for [code] (null = System, following the language [localizer] falls back to). */
    fun isRightToLeft(code: String?): Boolean =
        if (code != null && code in CatalogStrings.languages) {
            system.isRightToLeft(LanguageMatch.locale(code))
        } else {
            // The shipped language the system prefers, or English when none matches, as the localizer shows.
            system.isRightToLeft(LanguageMatch.locale(systemPreferred() ?: "en"))
        }
}
