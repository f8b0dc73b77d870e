/*
 * Maps HBO corner edition DTOs from the remote layer into HboCornerEditionContent models, one
 * model per DTO. Absent text fields become empty strings, and image and detail paths go through
 * the URL helpers.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.hbo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEditionContent
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerEditionContentDto
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class HboCornerEditionContentConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger
) {
    suspend fun convertDtosListToModelsList(
        hboCornerEditionContentDtos: List<HboCornerEditionContentDto>
    ): List<HboCornerEditionContent> {
        // Keeps input order and size, so an empty list yields an empty list.
        return hboCornerEditionContentDtos.map { convertDtoToModel(it) }
    }

    suspend fun convertDtoToModel(
        hboCornerEditionContentDto: HboCornerEditionContentDto
    ): HboCornerEditionContent {
        return HboCornerEditionContent(
            title = hboCornerEditionContentDto.title?.getOrNull(0)?.value ?: "",
            pitch = hboCornerEditionContentDto.pitch ?: "",
            subTitle = hboCornerEditionContentDto.subtitle ?: "",
            imageUrl = imageUrlHelper.concatWithBaseUrl(hboCornerEditionContentDto.imageurl),
            detailLink = linksUrlHelper.concatWithBaseUrl(hboCornerEditionContentDto.detaillink ?: "")
        )
    }
}
