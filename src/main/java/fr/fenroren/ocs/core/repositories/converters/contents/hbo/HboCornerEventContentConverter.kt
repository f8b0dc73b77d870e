/*
 * Turns one HBO corner event DTO into a model by building portrait and landscape image URLs and a
 * detail link through the helpers. It then chooses between the real event and the shared empty
 * placeholder, so callers always receive an HboCornerEventContent.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.hbo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEventContent
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerEventContentDto
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class HboCornerEventContentConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger
) {
    suspend fun convertDtoToModel(
        hboCornerEventContentDto: HboCornerEventContentDto
    ): HboCornerEventContent {
        // Only the first title entry's value is kept. A null id, title list or detail link falls
        // back to an empty string before any check runs.
        return HboCornerEventContent.RealHboCornerEventContent(
            title = hboCornerEventContentDto.title?.getOrNull(0)?.value ?: "",
            imageUrlPortrait = imageUrlHelper.concatWithBaseUrl(hboCornerEventContentDto.imageurl?.portrait),
            imageUrlLandscape = imageUrlHelper.concatWithBaseUrl(hboCornerEventContentDto.imageurl?.landscape),
            id = hboCornerEventContentDto.id ?: "",
            detailLink = linksUrlHelper.concatWithBaseUrl(hboCornerEventContentDto.detaillink ?: "")
        ).let { event ->
            // Events missing an image or a detail link become empty content
            if (event.imageUrlPortrait.isNotBlank() && event.imageUrlLandscape.isNotBlank() && event.detailLink.isNotBlank()) {
                // This branch is reached only when portrait, landscape and link are all non-blank.
                // A single blank value, such as a missing portrait, also discards the title and
                // id.
                return@let event
            } else {
                HboCornerEventContent.EmptyHboCornerEventContent
            }
        }
    }
}
