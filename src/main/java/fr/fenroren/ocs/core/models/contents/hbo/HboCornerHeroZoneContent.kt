/*
 * Immutable data holder of a title, image URL and detail link.
 */
package fr.fenroren.ocs.core.models.contents.hbo

data class HboCornerHeroZoneContent(
    val title: String,
    val imageUrl: String,
    val detailLink: String,
)
