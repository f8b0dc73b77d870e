/*
 * Maps download metadata between the app-side model and the entity type kept in the db package,
 * copying every field by name in both directions. Only two fields change on the way. A null
 * contentId on the model is written as an empty string. contentCategory is stored as its label
 * string and turned back into a ContentCategory on read. The two methods hold no state, so they
 * can be called in any order.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.entities.DownloadMetaDataEntity
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory

/**
 * Stateless mapper. A field added to DownloadMetaDataModel or DownloadMetaDataEntity must be added
 * to both methods below, or it is silently dropped on one leg of the round trip.
 */
class DownloadMetaDataConverter {

    /**
     * Builds the entity for storage. A null contentId becomes "", so a model with contentId =
     * null, read back through convertEntityToModel, comes out with contentId = "" rather than
     * null. The category is flattened to its label so the entity holds only a string.
     */
    fun convertModelToEntity(downloadMetaDataModel: DownloadMetaDataModel): DownloadMetaDataEntity =
        DownloadMetaDataEntity(
            contentId = downloadMetaDataModel.contentId ?: "",
            contentCategory = downloadMetaDataModel.contentCategory.label,
            cid = downloadMetaDataModel.cid,
            title = downloadMetaDataModel.title,
            summary = downloadMetaDataModel.summary,
            languageValue = downloadMetaDataModel.languageValue,
            durationSeconds = downloadMetaDataModel.durationSeconds,
            imageUrl = downloadMetaDataModel.imageUrl,
            csa = downloadMetaDataModel.csa,
            country = downloadMetaDataModel.country,
            director = downloadMetaDataModel.director,
            productionYear = downloadMetaDataModel.productionYear,
            genre = downloadMetaDataModel.genre,
            casting = downloadMetaDataModel.casting,
            us24 = downloadMetaDataModel.us24,
            parentalRating = downloadMetaDataModel.parentalRating,
            prerollImageUrl = downloadMetaDataModel.prerollImageUrl,
            prerollDurationSeconds = downloadMetaDataModel.prerollDurationSeconds,
            detailLink = downloadMetaDataModel.detailLink,
            estimatedBytes = downloadMetaDataModel.estimatedBytes,
            endCreditsAutoCompleted = downloadMetaDataModel.endCreditsAutoCompleted,
            previouslyTcIn = downloadMetaDataModel.previouslyTcIn,
            previouslyTcOut = downloadMetaDataModel.previouslyTcOut,
            startCreditsTcIn = downloadMetaDataModel.startCreditsTcIn,
            startCreditsTcOut = downloadMetaDataModel.startCreditsTcOut,
            endCreditsTcIn = downloadMetaDataModel.endCreditsTcIn,
            endCreditsTcOut = downloadMetaDataModel.endCreditsTcOut,
            seriesId = downloadMetaDataModel.seriesId,
            seriesTitle = downloadMetaDataModel.seriesTitle,
            seasonNumber = downloadMetaDataModel.seasonNumber,
            episodeNumber = downloadMetaDataModel.episodeNumber,
            seasonEpisodeCount = downloadMetaDataModel.seasonEpisodeCount,
            menuTitle = downloadMetaDataModel.menuTitle
        )


    /**
     * Rebuilds the model from a stored entity, resolving the category label through
     * ContentCategory.fromLabel; whatever that returns for a label it does not recognise is what
     * the model receives. Arguments are passed by name, so their order here need not match the
     * constructor or convertModelToEntity.
     */
    fun convertEntityToModel(downloadMetaDataEntity: DownloadMetaDataEntity): DownloadMetaDataModel =
        DownloadMetaDataModel(
            contentCategory = ContentCategory.fromLabel(downloadMetaDataEntity.contentCategory),
            contentId = downloadMetaDataEntity.contentId,
            cid = downloadMetaDataEntity.cid,
            title = downloadMetaDataEntity.title,
            summary = downloadMetaDataEntity.summary,
            languageValue = downloadMetaDataEntity.languageValue,
            durationSeconds = downloadMetaDataEntity.durationSeconds,
            imageUrl = downloadMetaDataEntity.imageUrl,
            csa = downloadMetaDataEntity.csa,
            country = downloadMetaDataEntity.country,
            director = downloadMetaDataEntity.director,
            productionYear = downloadMetaDataEntity.productionYear,
            genre = downloadMetaDataEntity.genre,
            casting = downloadMetaDataEntity.casting,
            us24 = downloadMetaDataEntity.us24,
            parentalRating = downloadMetaDataEntity.parentalRating,
            prerollImageUrl = downloadMetaDataEntity.prerollImageUrl,
            prerollDurationSeconds = downloadMetaDataEntity.prerollDurationSeconds,
            detailLink = downloadMetaDataEntity.detailLink,
            estimatedBytes = downloadMetaDataEntity.estimatedBytes,
            endCreditsAutoCompleted = downloadMetaDataEntity.endCreditsAutoCompleted,
            previouslyTcIn = downloadMetaDataEntity.previouslyTcIn,
            previouslyTcOut = downloadMetaDataEntity.previouslyTcOut,
            startCreditsTcIn = downloadMetaDataEntity.startCreditsTcIn,
            startCreditsTcOut = downloadMetaDataEntity.startCreditsTcOut,
            endCreditsTcIn = downloadMetaDataEntity.endCreditsTcIn,
            endCreditsTcOut = downloadMetaDataEntity.endCreditsTcOut,
            seriesId = downloadMetaDataEntity.seriesId,
            seriesTitle = downloadMetaDataEntity.seriesTitle,
            seasonNumber = downloadMetaDataEntity.seasonNumber,
            episodeNumber = downloadMetaDataEntity.episodeNumber,
            seasonEpisodeCount = downloadMetaDataEntity.seasonEpisodeCount,
            menuTitle = downloadMetaDataEntity.menuTitle
        )

}
