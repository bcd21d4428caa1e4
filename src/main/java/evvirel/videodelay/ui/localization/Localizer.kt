/*
 * Resolves text keys for one language tag: platform words win, then the catalog reached through
 * CatalogStrings.ids, and otherwise the key itself comes back. Catalog strings come from a
 * blocking call into the suspend getString and are cached per StringResource. LocalStrings hands
 * an instance to Compose code.
 */
package evvirel.videodelay.ui.localization

import androidx.compose.runtime.staticCompositionLocalOf
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.DensityQualifier
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.RegionQualifier
import org.jetbrains.compose.resources.ResourceEnvironment
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.ThemeQualifier
import org.jetbrains.compose.resources.getString

class Localizer(
    val language: String,
    /** Texts supplied by the platform; they take precedence over the catalog. */
    private val platformWords: Map<String, String> = emptyMap(),
) {
    private val environment = environment(language)
    private val cache = ConcurrentHashMap<StringResource, String>()

    /** Looks up platform words first, then the catalog; unknown keys are returned as they are. */
    operator fun get(key: String): String {
        if (key.isEmpty()) return ""
        platformWords[key]?.let { return it }
        CatalogStrings.ids[key]?.let { return string(it) }
        return key
    }

    /**
     * Locale.ROOT keeps number formatting the same for every language, so %.1f of 2.5 gives 2.5,
     * never 2,5; an unknown key becomes the format string itself.
     */
    fun format(key: String, vararg args: Any?): String =
        String.format(Locale.ROOT, get(key), *args)

    /**
     * runBlocking holds whichever thread calls this until the first load of a resource finishes;
     * later calls are served from the cache.
     */
    fun string(resource: StringResource): String =
        cache.getOrPut(resource) { runBlocking { getString(environment, resource) } }

    fun string(resource: StringResource, vararg args: Any): String =
        String.format(Locale.ROOT, string(resource), *args)

    val locale: Locale get() = Locale.forLanguageTag(language)

    private companion object {
        /**
         * Builds a ResourceEnvironment through its four-argument constructor, reached by reflection:
         *   (language, region, theme, density)
         */
        fun environment(code: String): ResourceEnvironment {
            // For "zh-Hant-TW" the parts are zh, Hant and TW, so the language is zh and the region
            // is the first later two-letter part, TW; "en" alone gives an empty region.
            val parts = code.split('-')
            val language = parts.first().lowercase()
            val region = parts.drop(1).firstOrNull { it.length == 2 }?.uppercase().orEmpty()
            // single throws unless exactly one four-parameter constructor exists; theme and
            // density are fixed, so only language and region vary.
            val ctor = ResourceEnvironment::class.java.declaredConstructors
                .single { it.parameterCount == 4 }
            ctor.isAccessible = true
            return ctor.newInstance(
                LanguageQualifier(language),
                RegionQualifier(region),
                ThemeQualifier.DARK,
                DensityQualifier.MDPI,
            ) as ResourceEnvironment
        }
    }
}

val LocalStrings = staticCompositionLocalOf<Localizer> {
    error("no Localizer provided")
}
