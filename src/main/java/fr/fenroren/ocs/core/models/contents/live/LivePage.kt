/*
 * Holds the ordered list of live contents that make up one page.
 */
package fr.fenroren.ocs.core.models.contents.live

data class LivePage(
    val contents: List<LiveContent>,
)
