/*
 * Builds corner section models from their remote DTOs, swapping each missing string or list for an
 * empty one. Image and link paths get their base URL from the helper classes. The nested content
 * DTOs are converted by OverviewContentConverter.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.hbo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerSection
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerSectionDto
import fr.fenroren.ocs.core.repositories.converters.contents.OverviewContentConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class HboCornerSectionConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val overviewContentConverter: OverviewContentConverter,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger,
) {

    /**
     * Converts the DTOs one after another, keeping their order, because each conversion suspends.
     */
    suspend fun convertDtosListToModelsList(hboCornerSectionDtos: List<HboCornerSectionDto>): List<HboCornerSection> =
        hboCornerSectionDtos.map { dto ->
            convertDtoToModel(dto)
        }

    /**
     * A null type or id becomes an empty string, while the nullable image URLs go straight to the
     * helper unchanged.
     */
    suspend fun convertDtoToModel(hboCornerSectionDto: HboCornerSectionDto): HboCornerSection {
        val descriptionList = hboCornerSectionDto.description ?: emptyList()
        val type = hboCornerSectionDto.type ?: ""
        val id = hboCornerSectionDto.id ?: ""
        val imageUrl = imageUrlHelper.concatWithBaseUrl(hboCornerSectionDto.imageurl)
        val imageBackgroundUrl = imageUrlHelper.concatWithBaseUrl(hboCornerSectionDto.backgroundimageurl)
        // The first description entry's value is used as the action id
        val actionId = if (descriptionList.isEmpty()) "" else descriptionList[0].value ?: ""

        // A null link is passed to the helper as an empty string.
        val link = linksUrlHelper.concatWithBaseUrl(hboCornerSectionDto.link ?: "")
        val overviewContentDtos = hboCornerSectionDto.contents ?: emptyList()
        // Null contents are passed on as an empty list.
        val overviewPosters = overviewContentConverter.convertDtosListToModelsList(overviewContentDtos)
        return HboCornerSection(type, id, imageUrl, imageBackgroundUrl, actionId, link, overviewPosters)


    }
}
