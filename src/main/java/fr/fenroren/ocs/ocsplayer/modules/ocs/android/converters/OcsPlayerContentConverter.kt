/*
 * Converts player content into the records a download needs, and back again. For each content
 * kind, SerializedOcsPlayerContent and UnitaryOcsPlayerContent, one overload builds the
 * DownloadModel describing the file to fetch. A second overload captures its descriptive and
 * credits-timing fields in a DownloadMetaDataModel. convertToContent runs the reverse path,
 * rebuilding a content object from saved metadata and choosing its class by whether a series id is
 * present. The context is used only to format episode titles, and the ExoPlayer repository only to
 * supply the download directory.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters

import android.content.Context
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent

/**
 * Both dependencies are fixed at construction and no other state is kept, so each call depends
 * only on its arguments and these two objects.
 */
class OcsPlayerContentConverter(private val context: Context,
                                private val exoPlayerRepository: ExoPlayerRepository) {

    /**
     * Builds the download request for serialized content. A null contentId or contentUrl becomes
     * "" instead of failing. Quality and app version are read from the providers on every call,
     * and the target location comes from the repository's current download directory.
     */
    fun convertToDownloadModel(content: SerializedOcsPlayerContent, appDataProvider: AppDataProvider, ocsAppProvider: OcsAppProvider): DownloadModel =
        DownloadModel(
            contentId = content.contentId ?: "",
            quality = ocsAppProvider.provideDownloadQuality(),
            appVersion = appDataProvider.provideAppVersionName(),
            contentUrl = content.contentUrl ?: "",
            imageUrl = content.imageUrl,
            downloadTitle = getDownloadTitle(content),
            location = exoPlayerRepository.getDownloadDirectory().location,
        )

    /**
     * Same as the serialized overload except for the title, which is the content's own title as
     * is.
     */
    fun convertToDownloadModel(content: UnitaryOcsPlayerContent, appDataProvider: AppDataProvider, ocsAppProvider: OcsAppProvider): DownloadModel =
        DownloadModel(
            contentId = content.contentId ?: "",
            quality = ocsAppProvider.provideDownloadQuality(),
            appVersion = appDataProvider.provideAppVersionName(),
            contentUrl = content.contentUrl ?: "",
            imageUrl = content.imageUrl,
            downloadTitle = getDownloadTitle(content),
            location = exoPlayerRepository.getDownloadDirectory().location,
        )

    private fun getDownloadTitle(content: SerializedOcsPlayerContent): String? {
        val seasonNumber = content.seasonNumber
        val episodeNumber = content.episodeNumber
        // A positive season formats the string resource with series title, season and episode; for
        // example, seasonNumber 2 and episodeNumber 5 pass (seriesTitle, 2, 5). A season of 0 or
        // below falls back to the bare series title, which may be null. The episode number is not
        // checked, so season 1 with episode 0 still gets the formatted title.
        return if (seasonNumber > 0)
            context.getString(R.string.notification_download_series_title, content.seriesTitle, seasonNumber, episodeNumber)
        else
            content.seriesTitle
    }

    /**
     * Unitary content has no season data, so its title, possibly null, is the download title.
     */
    private fun getDownloadTitle(content: UnitaryOcsPlayerContent): String? {
        return content.title
    }


    /**
     * Captures every field of serialized content for storage. A null contentId becomes "",
     * language goes into languageValue, and seriesOcsId goes into seriesId. That seriesId later
     * decides the class in convertToContent, so an item with a null or empty seriesOcsId is
     * rebuilt as unitary content and loses its season fields.
     */
    fun convertToDownloadMetaDataModel(contentCategory: ContentCategory, content: SerializedOcsPlayerContent): DownloadMetaDataModel =
        DownloadMetaDataModel(
            contentCategory = contentCategory,
            contentId = content.contentId ?: "",
            cid = content.cid,
            title = content.title,
            summary = content.summary,
            languageValue = content.language,
            durationSeconds = content.durationSeconds,
            imageUrl = content.imageUrl,
            csa = content.csa,
            country = content.country,
            director = content.director,
            productionYear = content.productionYear,
            genre = content.genre,
            casting = content.casting,
            us24 = content.us24,
            parentalRating = content.parentalRating,
            prerollImageUrl = content.prerollImageUrl,
            prerollDurationSeconds = content.prerollDurationSeconds,
            detailLink = content.detailLink ,
            estimatedBytes = content.estimatedBytes ,
            endCreditsAutoCompleted = content.endCreditsAutoCompleted ,
            previouslyTcIn = content.previouslyTcIn,
            previouslyTcOut = content.previouslyTcOut,
            startCreditsTcIn = content.startCreditsTcIn ,
            startCreditsTcOut = content.startCreditsTcOut ,
            endCreditsTcIn = content.endCreditsTcIn ,
            endCreditsTcOut = content.endCreditsTcOut ,
            seriesId = content.seriesOcsId,
            seriesTitle = content.seriesTitle,
            seasonNumber = content.seasonNumber ,
            episodeNumber = content.episodeNumber ,
            seasonEpisodeCount = content.seasonEpisodeCount ,
            menuTitle = content.menuTitle,
        )


    /**
     * Same mapping for unitary content, except that seriesId, seriesTitle, seasonNumber,
     * episodeNumber, seasonEpisodeCount and menuTitle are not passed. They take whatever defaults
     * DownloadMetaDataModel declares.
     */
    fun convertToDownloadMetaDataModel(contentCategory: ContentCategory, content: UnitaryOcsPlayerContent): DownloadMetaDataModel =
        DownloadMetaDataModel(
            contentCategory = contentCategory,
            contentId = content.contentId ?: "",
            cid = content.cid,
            title = content.title,
            summary = content.summary,
            languageValue = content.language,
            durationSeconds = content.durationSeconds,
            imageUrl = content.imageUrl,
            csa = content.csa,
            country = content.country,
            director = content.director,
            productionYear = content.productionYear,
            genre = content.genre,
            casting = content.casting,
            us24 = content.us24,
            parentalRating = content.parentalRating,
            prerollImageUrl = content.prerollImageUrl,
            prerollDurationSeconds = content.prerollDurationSeconds,
            detailLink = content.detailLink ,
            estimatedBytes = content.estimatedBytes ,
            endCreditsAutoCompleted = content.endCreditsAutoCompleted ,
            previouslyTcIn = content.previouslyTcIn,
            previouslyTcOut = content.previouslyTcOut,
            startCreditsTcIn = content.startCreditsTcIn ,
            startCreditsTcOut = content.startCreditsTcOut ,
            endCreditsTcIn = content.endCreditsTcIn ,
            endCreditsTcOut = content.endCreditsTcOut ,
        )

    /**
     * Rebuilds a content object from saved metadata; contentCategory is not read here.
     */
    fun convertToContent(downloadMetaDataModel: DownloadMetaDataModel): OcsPlayerContent {
        // The class is chosen by seriesId alone. Any non-empty value gives
        // SerializedOcsPlayerContent, while null or "" gives UnitaryOcsPlayerContent.
        val content: OcsPlayerContent =
            if (!downloadMetaDataModel.seriesId.isNullOrEmpty())
                SerializedOcsPlayerContent()
            else
                UnitaryOcsPlayerContent()

        // Shared fields are set through the OcsPlayerContent type so that both classes receive
        // them. contentId is copied as stored, so an id saved as "" comes back as "".
        content.contentId = downloadMetaDataModel.contentId
        content.cid = downloadMetaDataModel.cid
        content.title = downloadMetaDataModel.title
        content.summary = downloadMetaDataModel.summary
        content.language = downloadMetaDataModel.languageValue
        content.durationSeconds = downloadMetaDataModel.durationSeconds
        content.imageUrl = downloadMetaDataModel.imageUrl
        content.csa = downloadMetaDataModel.csa
        content.country = downloadMetaDataModel.country
        content.director = downloadMetaDataModel.director
        content.productionYear = downloadMetaDataModel.productionYear
        content.genre = downloadMetaDataModel.genre
        content.casting = downloadMetaDataModel.casting
        content.us24 = downloadMetaDataModel.us24
        content.parentalRating = downloadMetaDataModel.parentalRating
        content.prerollImageUrl = downloadMetaDataModel.prerollImageUrl
        content.prerollDurationSeconds = downloadMetaDataModel.prerollDurationSeconds
        content.detailLink = downloadMetaDataModel.detailLink
        content.estimatedBytes = downloadMetaDataModel.estimatedBytes
        content.endCreditsAutoCompleted = downloadMetaDataModel.endCreditsAutoCompleted
        content.previouslyTcIn = downloadMetaDataModel.previouslyTcIn
        content.previouslyTcOut = downloadMetaDataModel.previouslyTcOut
        content.startCreditsTcIn = downloadMetaDataModel.startCreditsTcIn
        content.startCreditsTcOut = downloadMetaDataModel.startCreditsTcOut
        content.endCreditsTcIn = downloadMetaDataModel.endCreditsTcIn
        content.endCreditsTcOut = downloadMetaDataModel.endCreditsTcOut

        (content as? SerializedOcsPlayerContent)?.apply {
            // The as? cast yields null for unitary content, so this block runs only for the
            // serialized class, the only one with these fields.
            seriesOcsId = downloadMetaDataModel.seriesId
            seriesTitle = downloadMetaDataModel.seriesTitle
            seasonNumber = downloadMetaDataModel.seasonNumber
            episodeNumber = downloadMetaDataModel.episodeNumber
            seasonEpisodeCount = downloadMetaDataModel.seasonEpisodeCount
            menuTitle = downloadMetaDataModel.menuTitle
        }

        // Set after all copying; every object returned here carries isLocale = true, a flag the
        // metadata itself does not hold.
        content.isLocale = true

        return content
    }

}
