/*
 * Builds interstitial models from remote DTOs, completing image and detail-link paths through the
 * image and link URL helpers. A missing id or button title becomes an empty string. A missing
 * detail link is replaced by an empty string before it goes to the links helper, while image
 * paths, null included, are passed to the image helper unchanged.
 */
package fr.fenroren.ocs.core.repositories.converters

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.core.remote.dto.interstitials.InterstitialDto
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class InterstitialConverter(
        private val linksUrlHelper: LinksUrlHelper,
        private val imageUrlHelper: ImageUrlHelper,
        private val logger: Logger,
) {

    // Only the first interstitial of the list is converted
    suspend fun convertDtosToModels(interstitialDtos: List<InterstitialDto>): List<Interstitial> {
        // An empty list returns an empty list instead of reading index 0.
        return if (interstitialDtos.isEmpty()) emptyList() else listOf(convertDtoToModel(interstitialDtos[0]))
    }

    suspend fun convertDtoToModel(interstitialDto: InterstitialDto): Interstitial {
        return Interstitial(
                id = interstitialDto.id ?: "",
                imageUrl = imageUrlHelper.concatWithBaseUrl(interstitialDto.imageUrl),
                portraitImageUrl = imageUrlHelper.concatWithBaseUrl(interstitialDto.portraitImageUrl),
                duration = interstitialDto.duration,
                buttonTitle = interstitialDto.buttonTitle ?: "",
                detailLink = linksUrlHelper.concatWithBaseUrl(interstitialDto.detailLink ?: ""),
                linkAutoPlay = interstitialDto.linkAutoPlay,
        )
    }
}
