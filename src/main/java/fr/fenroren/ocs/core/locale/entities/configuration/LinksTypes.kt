/*
 * Lists the four link kinds, each paired with its lowercase type string.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

enum class LinksTypes(val type: String) {
    EXTERNAL("external"),
    API("api"),
    LEGAL("legal"),
    FOOTER("footer"),
}
