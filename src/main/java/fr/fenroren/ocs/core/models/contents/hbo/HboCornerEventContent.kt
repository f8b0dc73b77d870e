/*
 * Sealed type with two cases: a data case carrying title, two image URLs, id and link, and a
 * field-less singleton, so a when covering both needs no else.
 */
package fr.fenroren.ocs.core.models.contents.hbo

sealed class HboCornerEventContent {
    data class RealHboCornerEventContent(
            val title: String,
            val imageUrlPortrait: String,
            val imageUrlLandscape: String,
            val id: String,
            val detailLink: String,
    ) : HboCornerEventContent()
    object EmptyHboCornerEventContent : HboCornerEventContent()
}
