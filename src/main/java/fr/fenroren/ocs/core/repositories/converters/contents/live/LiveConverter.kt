/*
 * Builds the live page model from the API's live page, turning each live content DTO into a
 * LiveContent in server order. Banner info and description go through their converters, and image
 * and detail links go through the URL helpers. Date strings become epoch milliseconds through
 * TimeStampHelper, which is given the device's SDK level. No repository is read, so the result
 * depends only on the DTO and the helpers.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.live

import android.os.Build
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.core.models.contents.live.LivePage
import fr.fenroren.ocs.core.remote.dto.contents.PlayInfoDto
import fr.fenroren.ocs.core.remote.dto.contents.live.LiveContentDto
import fr.fenroren.ocs.core.remote.dto.contents.live.LivePageDto
import fr.fenroren.ocs.core.repositories.converters.contents.BannerInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentMetaDataConverter
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.TimeStampHelper

class LiveConverter(
    private val imageUrlHelper: ImageUrlHelper,
    private val linksUrlHelper: LinksUrlHelper,
    private val bannerInfoConverter: BannerInfoConverter,
    private val contentMetaDataConverter: ContentMetaDataConverter,
    private val playInfoConverter: PlayInfoConverter,
    private val timeStampHelper: TimeStampHelper,
    private val logger: Logger
) {

    /**
     * A null contents list gives a page with no contents.
     */
    suspend fun convertDtoToModel(livePageDto: LivePageDto): LivePage =
        LivePage(livePageDto.contents.orEmpty().map { convertLiveContentDtoToModel(it) })

    /**
     * Start and end times become epoch milliseconds (0 when absent); missing strings become "".
     */
    suspend fun convertLiveContentDtoToModel(liveContentDto: LiveContentDto): LiveContent {
        // The banner list is passed as received, with no removal of null entries, unlike in
        // EpisodeConverter.
        val bannerInfos = bannerInfoConverter.extractValues(liveContentDto.bannerInfo)
        // The description list is handed over unchanged, whether it is null or not.
        val metaData = contentMetaDataConverter.convertListsToContentMetaData(liveContentDto.description)
        // Null flags and ratings become false and 0. A missing play info is replaced by a
        // PlayInfoDto of three nulls, so playInfoConverter always receives an object. Any null
        // from the timestamp helper, such as for an absent string, gives 0.
        return LiveContent(
            title = liveContentDto.title?.getOrNull(0)?.value.orEmpty(),
            subtitle = liveContentDto.subtitle.orEmpty(),
            subtitlefocus = liveContentDto.subtitlefocus.orEmpty(),
            parentalrating = liveContentDto.parentalrating ?: 0,
            isliveplayable = liveContentDto.isliveplayable ?: false,
            pitch = liveContentDto.pitch.orEmpty(),
            summary = liveContentDto.summary.orEmpty(),
            language = bannerInfoConverter.convertBannerInfoListToLanguage(bannerInfos),
            csa = bannerInfoConverter.convertBannerInfoListToCsa(bannerInfos),
            country = metaData.country,
            director = metaData.director,
            productionYear = metaData.productionYear,
            genre = metaData.genre,
            casting = metaData.casting,
            imageurl = imageUrlHelper.concatWithBaseUrl(liveContentDto.imageurl),
            fullscreenimageurl = imageUrlHelper.concatWithBaseUrl(liveContentDto.fullscreenimageurl),
            id = liveContentDto.id.orEmpty(),
            detaillink = linksUrlHelper.concatWithBaseUrl(liveContentDto.detaillink),
            startdatetime = timeStampHelper.convertFormattedStringToLongMsEpoch(
                Build.VERSION.SDK_INT, liveContentDto.startdatetime
            ) ?: 0L,
            enddatetime = timeStampHelper.convertFormattedStringToLongMsEpoch(
                Build.VERSION.SDK_INT, liveContentDto.enddatetime
            ) ?: 0L,
            playinfo = playInfoConverter.convertDtoToModel(liveContentDto.playInfoDto ?: PlayInfoDto(null, null, null)),
            channelimageurl = imageUrlHelper.concatWithBaseUrl(liveContentDto.channelimageurl),
            key = liveContentDto.key.orEmpty()
        )
    }
}
