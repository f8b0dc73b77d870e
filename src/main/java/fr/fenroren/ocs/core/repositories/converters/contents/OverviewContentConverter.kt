/*
 * Maps remote OverviewContentDto objects into OverviewContent models, either one at a time or as a
 * whole list. Missing text fields become empty strings and missing icon lists become empty lists.
 * Image values and the detail link are passed through the injected URL helpers.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.remote.dto.contents.OverviewContentDto
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class OverviewContentConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger
) {

    /**
     * Keeps input order and size, so an empty list gives an empty list; it is a suspend function
     * because convertDtoToModel is.
     */
    suspend fun convertDtosListToModelsList(overviewContentDtos: List<OverviewContentDto>) =
        overviewContentDtos.map {
            convertDtoToModel(it)
        }

    suspend fun convertDtoToModel(overviewContentDto: OverviewContentDto): OverviewContent {
        // Only the first entry's value is used, e.g. a title list of [a, b] gives a's value; a
        // null or empty list gives "".
        val title = overviewContentDto.title?.getOrNull(0)?.value ?: ""
        val subtitle = overviewContentDto.subtitle ?: ""
        val highLeftIconList = overviewContentDto.highlefticon ?: emptyList()
        val highRightIconList = overviewContentDto.highrighticon ?: emptyList()
        val lowRightInfo = overviewContentDto.lowrightinfo?.getOrNull(0)?.value ?: ""
        // The raw imageurl is handed to the helper as it is, with no conversion to an empty string
        // first.
        val imageUrl = imageUrlHelper.concatWithBaseUrl(overviewContentDto.imageurl)
        val alternativeImageUrl = imageUrlHelper.concatWithBaseUrl(overviewContentDto.alternativeImageUrl)
        val id = overviewContentDto.id ?: ""
        // orEmpty turns a null detaillink into "" before the helper sees it.
        val detailLink = linksUrlHelper.concatWithBaseUrl(overviewContentDto.detaillink.orEmpty())

        return OverviewContent(
            title, subtitle, highLeftIconList,
            highRightIconList, lowRightInfo,
            imageUrl, alternativeImageUrl, id, detailLink
        )
    }
}
