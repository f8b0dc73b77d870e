/*
 * Immutable aggregate of one page: a background image URL, one event that may be the empty case,
 * and lists of hero zone, news, edition and other section items.
 */
package fr.fenroren.ocs.core.models.contents.hbo

data class HboCornerPage(
    val backgroundImageUrl: String,
    val event: HboCornerEventContent,
    val heroZoneContents: List<HboCornerHeroZoneContent>,
    val newsSection: List<HboCornerSection>,
    val editionSection: List<HboCornerEditionContent>,
    val sections: List<HboCornerSection>,
)
