package fr.fenroren.ocs.core.locale.entities.configuration

/**
 * type is a plain String rather than LinksTypes, so any value is accepted here.
 */
data class LinkEntity(
    val key: String,
    val label: String,
    val url: String,
    val type: String,
)
