/*
 * Immutable data holder for one edition entry's text fields, image URL and detail link.
 */
package fr.fenroren.ocs.core.models.contents.hbo

data class HboCornerEditionContent(
        val title: String,
        val pitch: String,
        val subTitle: String,
        val imageUrl: String,
        val detailLink: String,
)
