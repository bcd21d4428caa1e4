package evvirel.videodelay.ui.localization

import evvirel.videodelay.ui.resources.Res
import evvirel.videodelay.ui.resources.ui_open_settings
import evvirel.videodelay.ui.resources.ui_review_unplayable
import evvirel.videodelay.ui.resources.ui_scan_camera_denied
import evvirel.videodelay.ui.resources.ui_scan_downloading
import evvirel.videodelay.ui.resources.ui_scan_unavailable
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The texts are read from the generated .cvr files on the classpath, as the app reads them. */
class StringsTest {
    /**
     * Builds the languages on a fixed list of preferred system locales, with no locale read as
     * right to left, so the outcome does not depend on the machine's own settings.
     */
    private fun languages(vararg preferred: Locale) = Languages(object : SystemLocales {
        override fun preferred() = preferred.toList()
        override fun isRightToLeft(locale: Locale) = false
    })

    /**
     * With no system preference given, a code that is not shipped can only fall back to English.
     */
    private val en = languages().localizer("en")
    private val fr = languages().localizer("fr")
    /**
     * These texts are read by resource id, not by catalog key, so they are added to the catalog's
     * texts to be checked too.
     */
    private val direct = listOf(
        Res.string.ui_open_settings, Res.string.ui_scan_downloading, Res.string.ui_scan_unavailable,
        Res.string.ui_scan_camera_denied, Res.string.ui_review_unplayable,
    )

    /** Every key its callers format, with arguments of the callers' types. */
    private val formatted: Map<String, List<Any>> = mapOf(
        "SPEED.value" to listOf("252"), "SPEED.forgotten" to listOf("3.4"), "SPEED.atDistance" to listOf("18.5"),
        "SPEED.cost" to listOf("5 cm", "1.2"), "SPEED.reason.incoherent" to listOf("241"),
        "SPEED.reason.implausible" to listOf("912"), "QUESTIONNAIRE.step" to listOf(1, 2), "ZOOM.spoken" to listOf("0.5"),
        "SENSOR.sending" to listOf("Range"), "SENSOR.slot" to listOf(3L), "SENSOR.freeSlots" to listOf(2L),
        "RECORD.saved" to listOf(4L), "RECORD.savedShort" to listOf(4L, "why"), "STATUS.filling" to listOf(0),
        "DELAY.spoken" to listOf(5L), "CONSOLE.connectedOne" to listOf(1L), "CONSOLE.connectedMany" to listOf(3L),
        "CONSOLE.seconds" to listOf(7L), "CONSOLE.slotsFree" to listOf(2L), "CONSOLE.badgeRunning" to listOf(6L),
        "CONSOLE.announceTooHot" to listOf("Left"), "CONSOLE.announceCameraUnavailable" to listOf("Left"),
        "CONSOLE.announceUnsupported" to listOf("Left"), "CONSOLE.proposeLayout" to listOf(3L),
        "GALLERY.takeOf" to listOf("5 Mar, 10:42"),
    )

    /**
     * Collects format specifiers such as "%s" or "%2$d". They are sorted so that a translation may
     * put positional arguments in another order: "%2$s … %1$s" gives ["%1$s", "%2$s"].
     */
    private fun placeholders(text: String) = Regex("%(\\d+\\$)?[a-z]").findAll(text).map { it.value }.sorted().toList()

    @Test
    fun everyTextResolvesInBothLanguagesWithTheSamePlaceholders() {
        val texts = CatalogStrings.ids.keys.map { en[it] to fr[it] } + direct.map { en.string(it) to fr.string(it) }
        // The catalog's keys plus the direct texts. Adding or removing a text changes this count.
        assertEquals(446, texts.size)
        for ((english, french) in texts) {
            assertTrue(english.isNotBlank() && french.isNotBlank())
            assertEquals(placeholders(english), placeholders(french), "$english / $french")
        }
        // Only formatted keys hold placeholders; the others are shown as they are.
        for (key in CatalogStrings.ids.keys - formatted.keys) assertFalse('%' in en[key], key)
    }

    @Test
    fun formattedKeysTakeTheCallersArguments() {
        for (strings in listOf(en, fr)) for ((key, args) in formatted) {
            val text = strings.format(key, *args.toTypedArray())
            // Each argument must show up in the result, and no '%' may remain. So a text that is
            // meant to show a literal percent sign would fail here.
            assertTrue(args.all { it.toString() in text } && '%' !in text, "$key: $text")
        }
        // A Long count and an Int count must format alike, so callers may pass either type.
        assertEquals(en.format("STATUS.filling", 9L), en.format("STATUS.filling", 9))
    }

    @Test
    fun frenchIsChosenAndUnshippedLanguagesFallBack() {
        assertEquals("fr", fr.language)
        assertEquals("Annuler", fr["ACTION.cancel"])
        assertEquals("Cancel", en["ACTION.cancel"])
        // An unshipped code follows the system preference, then English.
        assertEquals("Annuler", languages(Locale.CANADA_FRENCH).localizer("de")["ACTION.cancel"])
        assertEquals("Cancel", languages(Locale.GERMANY).localizer("de")["ACTION.cancel"])
        // A region of a shipped language reads that language's texts.
        assertEquals("Annuler", Localizer("fr-CA")["ACTION.cancel"])
    }
}
