/*
 * Turns hero-zone DTOs into models by taking the first title entry and prefixing the image and
 * detail paths through the two URL helpers. The list method maps each DTO through the single-item
 * method, so the output keeps the input's size and order.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.hbo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerHeroZoneContent
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerHeroZoneContentDto
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class HboCornerHeroZoneContentConverter constructor(
    private val linksUrlHelper: LinksUrlHelper,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger
) {
    suspend fun convertDtosListToModelsList(hboCornerHeroZoneContentDtos: List<HboCornerHeroZoneContentDto>): List<HboCornerHeroZoneContent> {
        return hboCornerHeroZoneContentDtos.map {
            convertDtoToModel(
                it
            )
        }
    }

    suspend fun convertDtoToModel(hboCornerHeroZoneContentDto: HboCornerHeroZoneContentDto): HboCornerHeroZoneContent {
        // Only the first title entry is used; a null list, an empty list or a null value all give
        // an empty string, e.g. an empty list makes getOrNull(0) return null.
        val title =
            hboCornerHeroZoneContentDto.title?.getOrNull(0)?.value ?: ""
        val imageUrl =
            imageUrlHelper.concatWithBaseUrl(hboCornerHeroZoneContentDto.imageurl)
        // A null detail link is replaced with an empty string before concatenation, while imageurl
        // goes to its helper unchanged.
        val detailLink =
            linksUrlHelper.concatWithBaseUrl(
                hboCornerHeroZoneContentDto.detaillink ?: ""
            )
        return HboCornerHeroZoneContent(title, imageUrl, detailLink)
    }
}
