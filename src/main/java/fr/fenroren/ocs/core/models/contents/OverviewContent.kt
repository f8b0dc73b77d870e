/*
 * Immutable record of titles, two icon string lists, main and alternative image URLs, an id and a
 * detail link.
 */
package fr.fenroren.ocs.core.models.contents

data class OverviewContent(
    val title: String,
    val subTitle: String,
    val highLeftIcon: List<String>,
    val highRightIcon: List<String>,
    val lowRightInfo: String,
    val imageUrl: String,
    val alternativeImageUrl: String,
    val id: String,
    val detailLink: String
)
