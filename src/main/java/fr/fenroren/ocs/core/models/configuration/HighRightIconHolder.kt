/*
 * Looks up an icon image URL by key and returns null when the key is absent.
 */
package fr.fenroren.ocs.core.models.configuration

data class HighRightIconHolder(private val iconsMap: Map<String, String>) {
    fun getImageUrl(key: String): String? {
        return iconsMap[key]
    }
}
