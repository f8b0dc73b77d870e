/*
 * Turns a magazine's episodes into a player playlist in episode-number order, optionally starting
 * at a requested episode. Only episodes with a non-empty best-quality cid are converted. A local
 * flag records whether the start episode has been reached, so playable episodes before it are
 * dropped and every playable episode from it onward is kept.
 */
package fr.fenroren.ocs.core.domain.player

import fr.fenroren.ocs.core.domain.player.converters.SerializedOcsPlayerContentConverter
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

class CreatePlaylistForMagazineUseCase(
    private val serializedOcsPlayerContentConverter: SerializedOcsPlayerContentConverter
) {
    fun execute(magazineContent: MagazineContent, firstEpisodeId: String, detailLink: String): OcsPlaylist {
        // Stays false until the requested episode is added. If firstEpisodeId matches no playable
        // episode, including one whose cid is empty, the flag never flips and the playlist comes
        // back empty.
        var firstEpisodeFound = false
        return OcsPlaylist().apply {
            // Sorting first means skipping follows episode number, not list order. For example,
            // numbers 3, 1, 2 with the start id of episode 2 yield episodes 2 then 3.
            magazineContent.episodesList.sortedBy { it.number }
                .forEach { episode ->
                    if (episode.playInfoId.cidBestQuality.isNotEmpty()) {
                        // Skip playable episodes until the requested first one is reached
                        if (firstEpisodeId.isNotEmpty() && !firstEpisodeFound) {
                            if (episode.episodeId == firstEpisodeId) {
                                addContent(
                                    serializedOcsPlayerContentConverter.convertToPlayerContent(
                                        magazineContent = magazineContent,
                                        episode = episode,
                                        detailLink = detailLink
                                    )
                                )
                                firstEpisodeFound = true
                            }
                        } else {
                            // Reached either when firstEpisodeId is empty, which queues every
                            // playable episode, or once the start episode has already been added.
                            addContent(
                                serializedOcsPlayerContentConverter.convertToPlayerContent(
                                    magazineContent = magazineContent,
                                    episode = episode,
                                    detailLink = detailLink
                                )
                            )
                        }
                    }
                }
        }
    }
}
