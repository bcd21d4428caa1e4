/*
 * Holds the fixed answer sets of the questionnaire. `Sport` also filters its cases against a
 * search query, comparing both sides without case or accents.
 */
package evvirel.videodelay.domain

import java.text.Normalizer

/** Where the user heard of the app. */
enum class DiscoverySource {
    appStoreSearch, coachOrClub, wordOfMouth, socialMedia, anotherOfMyApps, press, other;

    companion object {
        val allCases: List<DiscoverySource> = entries.toList()
    }
}

enum class SocialNetwork {
    instagram, tiktok, facebook, youtube, x;

    companion object {
        val allCases: List<SocialNetwork> = entries.toList()
    }
}

enum class Sport {
    football, basketball, volleyball, rugby, handball, baseball, running, athletics, tennis, badminton,
    tableTennis, squash, golf, cycling, climbing, lifting, functional, yoga, pilates, gymnastics, dance,
    swimming, rowing, archery, martialArts, wrestling, fencing, boxing, skiing, snowboarding, surfing,
    skateboarding, riding, other;

    companion object {
        val allCases: List<Sport> = entries.toList()

        /**
         * The sports whose [label] holds [query], ignoring case and accents; every sport for a
         * blank query.
         */
        fun matching(query: String, label: (Sport) -> String): List<Sport> {
            // The query is trimmed before folding, so a query of only spaces counts as empty and
            // returns every sport.
            val wanted = folded(query.trim())
            if (wanted.isEmpty()) return allCases
            // This is a substring match on the folded label, and it keeps declaration order. A
            // query "É" folds to "e" and matches every label holding an "e" or "é".
            return allCases.filter { folded(label(it)).contains(wanted) }
        }

        /**
         * NFD splits each accented letter into its base letter and combining marks. The regex then
         * drops the marks and `lowercase` removes case, so "É" and "e" compare equal.
         */
        private fun folded(text: String): String =
            Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()
    }
}
