/*
 * Flattens a series into a player playlist, season by season and episode by episode in list order,
 * with no sorting. Only episodes with a non-empty best-quality cid are converted, each along with
 * its season and the detail link. When a first episode id is given, playable episodes before it
 * are dropped and every playable episode from it onward is kept.
 */
package fr.fenroren.ocs.core.domain.player

import fr.fenroren.ocs.core.domain.player.converters.SerializedOcsPlayerContentConverter
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

class CreatePlaylistForSeriesUseCase(
    private val serializedOcsPlayerContentConverter: SerializedOcsPlayerContentConverter
) {
    fun execute(seriesContent: SeriesContent, firstEpisodeId: String, detailLink: String): OcsPlaylist {
        // One flag covers all seasons. If the id matches no playable episode, nothing is ever
        // added and the playlist stays empty.
        var firstEpisodeFound = false
        return OcsPlaylist().apply {
            // The flag is shared across season boundaries. Starting at the last episode of season
            // 1 therefore still queues every playable episode of season 2 and later.
            seriesContent.seasonsList.forEach { season ->
                season.episodesList.forEach { serialEpisode ->
                    if (serialEpisode.playInfoId.cidBestQuality.isNotEmpty()) {
                        // Skip playable episodes until the requested first one is reached
                        if (firstEpisodeId.isNotEmpty() && !firstEpisodeFound) {
                            if (serialEpisode.episodeId == firstEpisodeId) {
                                addContent(
                                    serializedOcsPlayerContentConverter.convertToPlayerContent(
                                        seriesContent = seriesContent,
                                        season = season,
                                        episode = serialEpisode,
                                        detailLink = detailLink
                                    )
                                )
                                firstEpisodeFound = true
                            }
                        } else {
                            // With an empty firstEpisodeId, every playable episode of every season
                            // lands here, so the whole series is queued.
                            addContent(
                                serializedOcsPlayerContentConverter.convertToPlayerContent(
                                    seriesContent = seriesContent,
                                    season = season,
                                    episode = serialEpisode,
                                    detailLink = detailLink
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
