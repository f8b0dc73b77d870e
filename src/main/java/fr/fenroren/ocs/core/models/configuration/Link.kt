/*
 * Holds one link's key, display label and target URL as immutable values.
 */
package fr.fenroren.ocs.core.models.configuration

data class Link(val key: String, val label: String, val url: String)
