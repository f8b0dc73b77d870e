/*
 * Turns one API episode into the Episode model, mixing its fields with data stored on the device:
 * the player bookmark gives the resume position, and the user's bitrate choice matched against the
 * stored bitrates gives a size estimate. Sub-converters handle banner info, description metadata,
 * zones info, availability and play info ids, and image URLs go through
 * ImageUrlHelper.concatWithBaseUrl. The conversion suspends because it reads repositories, so the
 * same DTO can give a different Episode once the bookmark or the bitrate choice changes.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.remote.dto.contents.EpisodeDto
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import java.util.Date

/**
 * Keeps no state beyond its collaborators, and each call reads the repositories again.
 */
class EpisodeConverter(
    private val playInfoIdConverter: PlayInfoIdConverter,
    private val imageUrlHelper: ImageUrlHelper,
    private val contentMetaDataConverter: ContentMetaDataConverter,
    private val zonesInfoConverter: ZonesInfoConverter,
    private val availabilityConverter: AvailabilityConverter,
    private val bannerInfoConverter: BannerInfoConverter,
    private val bookmarksRepository: BookmarksRepository,
    private val userRepository: UserRepository,
    private val configurationRepository: ConfigurationRepository,
    private val logger: Logger
) {

    /**
     * Missing strings become "", missing lists empty lists. The position and bookmark date come
     * from the stored player bookmark, the preroll image from the first "preroll" set, and the
     * estimated size from the chosen download bitrate times the duration.
     */
    suspend fun convertEpisodeDtoToModel(episodeDto: EpisodeDto): Episode {
        // The id is also the lookup key of the stored bookmark below.
        val id = episodeDto.id.orEmpty()
        // Null entries are dropped once, and the same filtered list feeds both the availability
        // text and its colour.
        val availability = episodeDto.availability.orEmpty().filterNotNull()
        // The banner values are extracted once and reused for language, CSA, quality, icons and
        // duration text.
        val bannerInfos = bannerInfoConverter.extractValues(episodeDto.bannerInfo?.filterNotNull())
        // Null description lines become empty strings rather than being dropped, so the lines keep
        // their positions. A null description stays null for the converter.
        val metaData = contentMetaDataConverter.convertListsToContentMetaData(
            episodeDto.description?.map { it.orEmpty() }
        )
        // Kept in a variable because its duration also drives estimateBytes.
        val zonesInfo = zonesInfoConverter.convertDtoToModel(episodeDto.zonesInfoDto)
        // A set matches on its raw type string, and null sets are skipped. Only the first content
        // of the first matching set is used, on the DTO sets as received.
        val preroll = episodeDto.additionalContentSets.orEmpty()
            .firstOrNull { it?.type == AdditionalContentSet.Type.PREROLL.value }?.contentsList?.firstOrNull()
        // Any Output other than Success leaves bookmark null, so the position falls back to 0f and
        // the creation date to the epoch, Date(0).
        val bookmark = (bookmarksRepository.getLocalePlayerBookmark(id) as? Output.Success)?.result

        // Only the first entry's value is used for each title list. A null parental rating becomes
        // 0. The preroll image takes the fullscreen URL, and falls back to imageurl when that URL
        // is null or blank.
        return Episode(
            episodeId = id,
            title = episodeDto.title?.getOrNull(0)?.value.orEmpty(),
            menuTitle = episodeDto.menuTitle?.getOrNull(0)?.value.orEmpty(),
            menuTitleFocus = episodeDto.menuTitleFocus?.getOrNull(0)?.value.orEmpty(),
            number = episodeDto.number,
            summary = episodeDto.summary.orEmpty(),
            availabilityString = availabilityConverter.extractText(availability),
            availabilityColor = availabilityConverter.extractColorFromText(availability),
            highLeftIcon = episodeDto.highLeftIcon.orEmpty().filterNotNull(),
            highRightIcon = episodeDto.highRightIcon.orEmpty(),
            subtitle = episodeDto.subtitle.orEmpty(),
            subtitleFocus = episodeDto.subtitleFocus.orEmpty(),
            parentalRating = episodeDto.parentalRating ?: 0,
            isBookmarkable = episodeDto.isBookmarkable,
            isDownloadable = episodeDto.isDownloadable,
            pitch = episodeDto.pitch.orEmpty(),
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
            linearPlanning = episodeDto.linearPlanning.orEmpty().filterNotNull(),
            imageUrl = imageUrlHelper.concatWithBaseUrl(episodeDto.imageUrl),
            fullscreenImageUrl = imageUrlHelper.concatWithBaseUrl(episodeDto.fullScreenImageUrl),
            playInfoId = playInfoIdConverter.convertDtoToModel(episodeDto.playInfoId),
            zonesInfo = zonesInfo,
            prerollImageUrl = imageUrlHelper.concatWithBaseUrl(
                preroll?.fullscreenImageUrl?.ifBlank { null } ?: preroll?.imageurl
            ),
            position = bookmark?.position ?: 0f,
            bookmarkCreationDate = bookmark?.creationDate ?: Date(0),
            estimatedBytes = estimateBytes(zonesInfo.duration)
        )
    }

    /**
     * Bytes per second of the download bitrate chosen by the user times the duration in seconds;
     * 0 when either is unknown.
     */
    private suspend fun estimateBytes(durationSeconds: Int): Long {
        // The user's stored bitrate key selects an entry among the stored bitrates, and a null
        // result makes the estimate 0.
        val bitrate = configurationRepository.getLocaleDownloadBitrates()
            .getDownloadBitrate(userRepository.getLocaleDownloadBitrateKey().key)
        // For example, 200000 bytes per second over a 3000-second episode gives 600000000 bytes. A
        // duration of 0 or less also gives 0.
        return if (bitrate == null || durationSeconds <= 0) 0L else bitrate.bytespersec * durationSeconds
    }
}
