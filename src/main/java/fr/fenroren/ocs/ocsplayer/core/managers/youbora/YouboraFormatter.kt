package fr.fenroren.ocs.ocsplayer.core.managers.youbora

import android.content.Context

/**
 * Normalises the content metadata sent as Youbora dimensions: trimmed text, single spaces, lists
 * joined by ", ", and null for a missing or blank value.
 */
class YouboraFormatter(@Suppress("UNUSED_PARAMETER") context: Context) {

    fun formatCountry(country: String?): String? = formatList(country)

    fun formatGenre(genre: String?): String? = formatList(genre)

    /**
     * Keeps the four-digit year of the value, e.g. "2019" for "Film - 2019".
     */
    fun formatProductionYear(productionYear: String?): String? =
        productionYear?.let { YEAR_REGEX.find(it)?.value }

    fun formatStaff(casting: String?): String? = formatList(casting)

    fun formatDirector(director: String?): String? = formatList(director)

    /**
     * The rating number of a "csa<n>" value, e.g. "3" for "csa3".
     */
    fun formatCsa(csa: String?): String? = formatText(csa?.removePrefix(CSA_PREFIX))

    private fun formatText(value: String?): String? =
        value?.trim()?.replace(SPACES_REGEX, " ")?.takeIf { it.isNotEmpty() }

    private fun formatList(value: String?): String? =
        value?.split(',')?.mapNotNull { formatText(it) }?.takeIf { it.isNotEmpty() }?.joinToString(", ")

    companion object {
        private const val CSA_PREFIX = "csa"
        private val SPACES_REGEX = Regex("\\s+")
        private val YEAR_REGEX = Regex("\\d{4}")
    }
}
