/*
 * Maps series episodes and magazine episodes onto a single serialized player content type. Each
 * overload creates an empty instance and fills it inside apply from the parent container, the
 * chosen episode and a detail link supplied by the caller. Magazines have no Season, so that
 * overload fixes the season number and counts episodes from the magazine itself. No state is kept
 * between calls.
 */
package fr.fenroren.ocs.core.domain.player.converters

import fr.fenroren.ocs.core.models.contents.BannerInfoIcons
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.models.contents.series.Season
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent

class SerializedOcsPlayerContentConverter {

    fun convertToPlayerContent(seriesContent: SeriesContent, season: Season, episode: Episode, detailLink: String): SerializedOcsPlayerContent {
        return SerializedOcsPlayerContent().apply {
            seriesOcsId = seriesContent.seriesId
            seriesTitle = seriesContent.title
            seasonNumber = season.number
            episodeNumber = episode.number
            // The count is the size of the season's own episode list. For example, a season
            // listing 10 episodes gives 10, whichever episode is passed.
            seasonEpisodeCount = season.episodesList.size
            menuTitle = episode.menuTitle
            cid = episode.playInfoId.cidBestQuality
            summary = episode.summary
            imageUrl = episode.imageUrl
            // Without the label, detailLink would resolve to the function parameter, which cannot
            // be reassigned, so the property has to be qualified.
            this@apply.detailLink = detailLink
            parentalRating = episode.parentalRating
            prerollImageUrl = episode.prerollImageUrl
            prerollDurationSeconds = episode.prerollDurationSeconds
            // The auto-complete flag and all recap and credit timecodes come from the episode's
            // zonesInfo, as does durationSeconds further down.
            endCreditsAutoCompleted = episode.zonesInfo.endCreditsAutoCompleted
            previouslyTcIn = episode.zonesInfo.previouslyTcIn
            previouslyTcOut = episode.zonesInfo.previouslyTcOut
            startCreditsTcIn = episode.zonesInfo.startCreditsTcIn
            startCreditsTcOut = episode.zonesInfo.startCreditsTcOut
            endCreditsTcIn = episode.zonesInfo.endCreditsTcIn
            endCreditsTcOut = episode.zonesInfo.endCreditsTcOut
            estimatedBytes = episode.estimatedBytes
            contentId = episode.episodeId
            title = episode.title
            subtitle = episode.subtitle
            language = episode.language
            durationSeconds = episode.zonesInfo.duration
            csa = episode.csa
            country = episode.country
            director = episode.director
            productionYear = episode.productionYear
            genre = episode.genre
            casting = episode.casting
            // us24 is true only when the episode's bannerInfoIcons contain US24, so an empty icon
            // collection gives false.
            us24 = episode.bannerInfoIcons.contains(BannerInfoIcons.US24)
        }
    }

    fun convertToPlayerContent(magazineContent: MagazineContent, episode: Episode, detailLink: String): SerializedOcsPlayerContent {
        return SerializedOcsPlayerContent().apply {
            seriesOcsId = magazineContent.magazineId
            seriesTitle = magazineContent.title
            // The magazine overload has no Season to read from, so the season number is always set
            // to 0.
            seasonNumber = 0
            episodeNumber = episode.number
            // The count is the size of the magazine's whole episode list. For example, a magazine
            // listing 12 episodes gives 12.
            seasonEpisodeCount = magazineContent.episodesList.size
            menuTitle = episode.menuTitle
            cid = episode.playInfoId.cidBestQuality
            summary = episode.summary
            imageUrl = episode.imageUrl
            this@apply.detailLink = detailLink
            parentalRating = episode.parentalRating
            prerollImageUrl = episode.prerollImageUrl
            prerollDurationSeconds = episode.prerollDurationSeconds
            endCreditsAutoCompleted = episode.zonesInfo.endCreditsAutoCompleted
            previouslyTcIn = episode.zonesInfo.previouslyTcIn
            previouslyTcOut = episode.zonesInfo.previouslyTcOut
            startCreditsTcIn = episode.zonesInfo.startCreditsTcIn
            startCreditsTcOut = episode.zonesInfo.startCreditsTcOut
            endCreditsTcIn = episode.zonesInfo.endCreditsTcIn
            endCreditsTcOut = episode.zonesInfo.endCreditsTcOut
            estimatedBytes = episode.estimatedBytes
            contentId = episode.episodeId
            // Unlike the series overload, title takes the episode's subtitle, and subtitle is
            // never assigned. It keeps whatever SerializedOcsPlayerContent starts with.
            title = episode.subtitle
            language = episode.language
            durationSeconds = episode.zonesInfo.duration
            csa = episode.csa
            country = episode.country
            director = episode.director
            productionYear = episode.productionYear
            genre = episode.genre
            casting = episode.casting
            us24 = episode.bannerInfoIcons.contains(BannerInfoIcons.US24)
        }
    }
}
