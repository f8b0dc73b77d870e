/*
 * Immutable value holder for one section, its images and text, and the overview contents it lists.
 */
package fr.fenroren.ocs.core.models.contents.hbo

import fr.fenroren.ocs.core.models.contents.OverviewContent

/**
 * Being a data class, equality and hashCode compare all seven fields, including the whole contents
 * list.
 */
data class HboCornerSection(
    val type: String,
    val id: String,
    val imageUrl: String,
    val backgroundImageUrl: String,
    val description: String,
    val link: String,
    val contents: List<OverviewContent>,
)
