/*
 * Pairs each API link constant with a fixed string key that differs from its name, such as TOKEN
 * with gettoken.
 */
package fr.fenroren.ocs.core.models.configuration

enum class ApiLinkKeys(val key: String) {
    CHILDREN("childrens"),
    IMAGE_URL_PREFIX("staticsprefix"),
    MY_PROGRAMS("mesprogrammes"),
    SEARCH("recherche"),
    SEARCH_CHILDREN("recherchejeunesse"),
    TOKEN("gettoken")
}
