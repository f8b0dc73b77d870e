/*
 * Converts a unitary page from the API into a UnitaryPage: the category id goes through
 * ContentCategoryConverter, and the content is flattened into one UnitaryContent. Sub-converters
 * handle banner info, description metadata, additional sets, zones info, availability and the play
 * info id. State stored on the device is then mixed in: the player bookmark for the resume
 * position, the favourites, and the user's download bitrate choice for a size estimate. Because of
 * these reads, the same DTO can give different results over time.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.unitary

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.AvailabilityConverter
import fr.fenroren.ocs.core.repositories.converters.contents.BannerInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentCategoryConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentMetaDataConverter
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoIdConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ZonesInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentSetConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class UnitaryConverter(
    private val playInfoIdConverter: PlayInfoIdConverter,
    private val imageUrlHelper: ImageUrlHelper,
    private val contentMetaDataConverter: ContentMetaDataConverter,
    private val additionalContentSetConverter: AdditionalContentSetConverter,
    private val zonesInfoConverter: ZonesInfoConverter,
    private val contentCategoryConverter: ContentCategoryConverter,
    private val availabilityConverter: AvailabilityConverter,
    private val bannerInfoConverter: BannerInfoConverter,
    private val bookmarksRepository: BookmarksRepository,
    private val userRepository: UserRepository,
    private val configurationRepository: ConfigurationRepository,
    private val logger: Logger
) {

    /**
     * Missing strings become "", missing lists empty lists. The trailer link comes from the first
     * "teasers" set, the preroll image from the first "preroll" set, the position from the stored
     * player bookmark and the favourite flag from the stored favourites.
     */
    suspend fun convertDtoToModel(unitaryPageDto: ContentPageDto.UnitaryPageDto): ContentPage.UnitaryPage {
        // A null content still yields a page, with fields falling back to "", false, 0 or empty
        // lists.
        val dto = unitaryPageDto.content
        val id = dto?.id.orEmpty()
        // The same list feeds both the availability text and its colour.
        val availability = dto?.availability.orEmpty()
        // The banner values are extracted once and reused for language, CSA, quality, icons and
        // duration text.
        val bannerInfos = bannerInfoConverter.extractValues(dto?.bannerInfo)
        val metaData = contentMetaDataConverter.convertListsToContentMetaData(dto?.description)
        // The sets are converted once and serve three uses: the stored list, the trailer link and
        // the preroll image.
        val additionalContentSets = dto?.additionalContentSets.orEmpty().map {
            additionalContentSetConverter.convertDtoToModel(it)
        }
        // Kept in a variable because its duration also drives estimateBytes.
        val zonesInfo = zonesInfoConverter.convertDtoToModel(dto?.zonesInfoDto)
        // Unlike in EpisodeConverter, the preroll is looked up among the converted sets rather
        // than the DTO ones, and only the first content of the first match counts.
        val preroll = additionalContentSets.firstOrNull { it.type == AdditionalContentSet.Type.PREROLL.value }
            ?.contents?.firstOrNull()
        // Any Output other than Success leaves bookmark null, so the position becomes 0f.
        val bookmark = (bookmarksRepository.getLocalePlayerBookmark(id) as? Output.Success)?.result

        // The preroll image takes the fullscreen URL unless it is null or blank, then the plain
        // image URL, then "". It is used as the converted set gives it, without concatWithBaseUrl,
        // whereas imageUrl and fullscreenImageUrl go through that call.
        val content = UnitaryContent(
            id = id,
            title = dto?.title?.getOrNull(0)?.value.orEmpty(),
            summary = dto?.summary.orEmpty(),
            availabilityString = availabilityConverter.extractText(availability),
            availabilityColor = availabilityConverter.extractColorFromText(availability),
            highLeftIcon = dto?.highLeftIcon.orEmpty(),
            subtitle = dto?.subtitle.orEmpty(),
            subtitleFocus = dto?.subtitleFocus.orEmpty(),
            parentalRating = dto?.parentalRating ?: 0,
            isBookmarkable = dto?.isBookmarkable ?: false,
            isDownloadable = dto?.isDownloadable ?: false,
            pitch = dto?.pitch.orEmpty(),
            language = bannerInfoConverter.convertBannerInfoListToLanguage(bannerInfos),
            csa = bannerInfoConverter.convertBannerInfoListToCsa(bannerInfos),
            quality = bannerInfoConverter.extractQuality(bannerInfos),
            bannerInfoIcons = bannerInfoConverter.extractIcons(bannerInfos),
            durationText = bannerInfoConverter.extractDuration(bannerInfos),
            country = metaData.country,
            director = metaData.director,
            productionYear = metaData.productionYear,
            genre = metaData.genre,
            casting = metaData.casting,
            imageUrl = imageUrlHelper.concatWithBaseUrl(dto?.imageUrl),
            fullscreenImageUrl = imageUrlHelper.concatWithBaseUrl(dto?.fullScreenImageUrl),
            linearPlanning = dto?.linearPlanning.orEmpty(),
            playInfoId = playInfoIdConverter.convertDtoToModel(dto?.playInfoId),
            additionalContentSets = additionalContentSets,
            zonesInfo = zonesInfo,
            trailerDetailLink = additionalContentSets
                .firstOrNull { it.type == AdditionalContentSet.Type.TRAILER.value }
                ?.contents?.firstOrNull()?.detailLink.orEmpty(),
            prerollImageUrl = preroll?.fullscreenImageUrl?.ifBlank { null } ?: preroll?.imageUrl.orEmpty(),
            position = bookmark?.position ?: 0f,
            favourite = bookmarksRepository.isFavourite(id),
            estimatedBytes = estimateBytes(zonesInfo.duration)
        )
        // The category is converted from categoryId alone, whatever the content holds.
        return ContentPage.UnitaryPage(contentCategoryConverter.convertIdToModel(unitaryPageDto.categoryId), content)
    }

    /**
     * Bytes per second of the download bitrate chosen by the user times the duration in seconds;
     * 0 when either is unknown.
     */
    private suspend fun estimateBytes(durationSeconds: Int): Long {
        // The user's stored bitrate key picks one of the stored bitrates, and a null result makes
        // the estimate 0.
        val bitrate = configurationRepository.getLocaleDownloadBitrates()
            .getDownloadBitrate(userRepository.getLocaleDownloadBitrateKey().key)
        // For example, 250000 bytes per second for 5400 seconds gives 1350000000 bytes. A duration
        // of 0 or less also gives 0.
        return if (bitrate == null || durationSeconds <= 0) 0L else bitrate.bytespersec * durationSeconds
    }
}
