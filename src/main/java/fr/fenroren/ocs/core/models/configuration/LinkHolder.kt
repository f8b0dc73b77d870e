/*
 * Holds a list of Link entries, and getLink returns the first entry whose key matches, or null.
 */
package fr.fenroren.ocs.core.models.configuration

data class LinkHolder(
    private val linkDatas: List<Link>,
) {
    fun getLink(key: String): Link? {
        return linkDatas.firstOrNull { it.key == key }
    }

    val list: List<Link>
        get() = linkDatas
}
