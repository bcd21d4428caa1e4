package evvirel.videodelay.ui

import evvirel.videodelay.domain.DayCalendar
import evvirel.videodelay.domain.KeptTake
import evvirel.videodelay.ui.localization.Localizer
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.roundToLong

/** Règles pures de la galerie : regroupement des enregistrements par jour, entêtes de section,
 *  libellés de lignes. */
object GalleryRules {

    /** Regroupement par jour civil : les prises consécutives d'un même jour forment un groupe,
     *  l'ordre d'entrée est préservé. */
    fun days(takes: List<KeptTake>, calendar: DayCalendar): List<Pair<Double, List<KeptTake>>> {
        val days = mutableListOf<Pair<Double, MutableList<KeptTake>>>()
        for (t in takes) {
            val day = calendar.startOfDay(t.recordedAt)
            // Only the last group is compared, so same-day takes separated by another day form two
            // groups. Input is expected sorted by recording time.
            if (days.lastOrNull()?.first == day) days.last().second.add(t) else days.add(day to mutableListOf(t))
        }
        return days
    }

    /** Entête de section : « Aujourd'hui », « Hier », ou le nom du jour + la date. */
    fun heading(day: Double, now: Double, calendar: DayCalendar, strings: Localizer): String {
        // Both sides come from startOfDay, so exact equality on the Double values is enough to
        // match days.
        val today = calendar.startOfDay(now)
        if (day == today) return strings.get("GALLERY.today")
        // Midi de la veille, pour retomber sur le début du jour précédent.
        if (day == calendar.startOfDay(today - 12 * 3600)) return strings.get("GALLERY.yesterday")
        // Midi du jour, pour rester dans la même date quel que soit le fuseau.
        val date = Instant.ofEpochSecond(day.toLong() + 12 * 3600).atZone(ZoneId.systemDefault())
        val formatter = DateTimeFormatter.ofPattern("EEEE d MMMM", strings.locale)
        // Some locales write weekday names in lowercase, so the first letter is capitalised in
        // that same locale.
        return formatter.format(date).replaceFirstChar { it.titlecase(strings.locale) }
    }

    /** Date et heure courtes d'un clip dans la locale donnée. */
    fun dateAndTime(seconds: Double, locale: Locale): String = DateTimeFormatter
        .ofLocalizedDateTime(FormatStyle.SHORT)
        .withLocale(locale)
        .format(Instant.ofEpochSecond(seconds.toLong()).atZone(ZoneId.systemDefault()))

    /** Durée formatée m:ss. */
    fun duration(seconds: Double): String {
        val total = seconds.roundToLong()
        // Rounding happens before the split, so 119.6 s becomes 120 → "2:00" and never "1:60".
        // Example: 125.4 → 125 → "2:05".
        return "%d:%02d".format(total / 60, total % 60)
    }

    /** `value` avec `places` décimales dans la locale donnée. */
    fun decimals(value: Double, places: Int, locale: Locale): String = "%.${places}f".format(locale, value)

    /** Octets → B/kB/MB/GB (décimal SI : kB entier, MB à une décimale, GB à deux, séparateur
     *  décimal pris dans la locale donnée). */
    fun byteCount(bytes: Long, locale: Locale): String = when {
        bytes < 1_000L -> "$bytes B"
        // Values just under the MB threshold round up. 999_600 bytes prints "1000 kB", not "1.0
        // MB".
        bytes < 1_000_000L -> "${(bytes / 1_000.0).roundToLong()} kB"
        bytes < 1_000_000_000L -> "${decimals(bytes / 1_000_000.0, 1, locale)} MB"
        else -> "${decimals(bytes / 1_000_000_000.0, 2, locale)} GB"
    }
}
