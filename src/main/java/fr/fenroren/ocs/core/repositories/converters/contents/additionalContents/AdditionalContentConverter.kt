/*
 * Converts additional-content DTOs from the remote layer into AdditionalContent models. The list
 * method sends each DTO through the single-item method. That method replaces every null text field
 * with an empty string and keeps only the first entry of the title and low-right-info lists. It
 * builds the image URLs and the detail link with the injected URL helpers and converts the play
 * info id with PlayInfoIdConverter.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.additionalContents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContent
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentDto
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoIdConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class AdditionalContentConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val imageUrlHelper: ImageUrlHelper,
    private val playInfoIdConverter: PlayInfoIdConverter,
    private val logger: Logger
) {

    suspend fun convertDtosListToModelsList(
        additionalContentDtos: List<AdditionalContentDto>
    ): List<AdditionalContent> {
        // Keeps the input order one to one, and an empty input list gives an empty result.
        return additionalContentDtos.map { convertDtoToModel(it) }
    }

    /**
     * The title is the value of the first element only, so titles ["Film", "Movie"] give "Film",
     * and a null or empty list gives "". A null detail link is passed to the helper as "".
     */
    suspend fun convertDtoToModel(
        additionalContentDto: AdditionalContentDto
    ): AdditionalContent = AdditionalContent(
        title = additionalContentDto.title?.getOrNull(0)?.value.orEmpty(),
        subTitle = additionalContentDto.subtitle.orEmpty(),
        subTitleFocus = additionalContentDto.subtitlefocus.orEmpty(),
        highLeftIcon = additionalContentDto.highlefticon.orEmpty(),
        highRightIcon = additionalContentDto.highrighticon.orEmpty(),
        lowRightInfo = additionalContentDto.lowrightinfo?.getOrNull(0)?.value.orEmpty(),
        imageUrl = imageUrlHelper.concatWithBaseUrl(additionalContentDto.imageurl),
        fullscreenImageUrl = imageUrlHelper.concatWithBaseUrl(additionalContentDto.fullscreenImageUrl),
        id = additionalContentDto.id.orEmpty(),
        detailLink = linksUrlHelper.concatWithBaseUrl(additionalContentDto.detaillink ?: ""),
        playInfoId = playInfoIdConverter.convertDtoToModel(additionalContentDto.playInfoId)
    )
}
