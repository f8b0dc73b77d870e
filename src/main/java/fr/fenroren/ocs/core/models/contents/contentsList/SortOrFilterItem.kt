/*
 * Immutable data holder grouping a label, key and link with an active flag.
 */
package fr.fenroren.ocs.core.models.contents.contentsList

data class SortOrFilterItem(
        val label: String,
        val key: String,
        val link: String,
        val active: Boolean
)
