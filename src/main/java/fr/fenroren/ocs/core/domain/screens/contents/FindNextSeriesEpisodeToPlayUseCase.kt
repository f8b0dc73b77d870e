/*
 * Chooses the series episode to play next, walking seasons and their episodes in list order. With
 * watch history, it takes the episode with the newest bookmark, or the episode right after it when
 * the bookmarked one is past its end credits. Without history, it takes the first playable
 * episode. If nothing playable is chosen, the result is a NO_PLAYABLE_EPISODE_FOUND error.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.core.repositories.Output
import java.util.Date

class FindNextSeriesEpisodeToPlayUseCase(
    private val logger: Logger,
) {
    private val LOG_TAG = FindNextSeriesEpisodeToPlayUseCase::class.java.name

    fun execute(series: ContentPage.SeriesPage): Output<Episode> {
        var episodeToPlay: Episode? = null
        val episodeNotFoundError = Output.Error(
            errorCode = Constants.NO_PLAYABLE_EPISODE_FOUND,
            errorResponse = "",
            exception = NullPointerException("no playable episode found")
        )

        if (series.content.hasWatchedEpisode()) {
            var latestBookmarkDate = Date(0)
            var nextEpisodeFound = false
            // Nothing is sorted here, so list order defines "next". The flag carries across
            // seasons: if the last episode of one season is the newest bookmark and completed, the
            // first episode of the following season becomes the candidate.
            series.content.seasonsList.forEach { season ->
                season.episodesList.forEach { episode ->
                    if (episode.bookmarkCreationDate.after(latestBookmarkDate)) { // Look for the last seen episode
                        latestBookmarkDate = episode.bookmarkCreationDate
                        episodeToPlay = episode
                        nextEpisodeFound =
                            isEpisodeCompleted(episode) // Let's look an episode next to the last seen !
                        // This label resolves to the inner forEach, so it only skips ahead to the
                        // next episode in the same season.
                        return@forEach
                    }

                    // Example: S1E1 is bookmarked at t2 and completed, and S1E2 is bookmarked at
                    // t1, earlier than t2. S1E2 replaces S1E1 if it is playable, and the flag
                    // clears. Any later episode with a newer bookmark still overrides it.
                    if (nextEpisodeFound) {
                        if (episode.isPlayable) episodeToPlay = episode
                        nextEpisodeFound = false
                    }
                }
            }
        } else {
            episodeToPlay = getFirstPlayableEpisodeOrNull(series.content)
        }

        val foundEpisode = episodeToPlay
        // The candidate can be non-playable when the newest-bookmarked episode itself is not
        // playable.
        return if (foundEpisode == null || !foundEpisode.isPlayable) {
            episodeNotFoundError
        } else {
            Output.Success(foundEpisode)
        }
    }

    /**
     * The end-credits start is taken as a percentage of duration, for example 2700 over 3000 gives
     * 90. The episode counts as completed only if its position is above that. A value of -1 in
     * either field, or a zero duration, gives false.
     */
    private fun isEpisodeCompleted(episode: Episode): Boolean {
        if (episode.zonesInfo.endCreditsTcIn != -1 && episode.zonesInfo.duration != -1) {
            val position: Float =
                episode.zonesInfo.endCreditsTcIn.toFloat() / episode.zonesInfo.duration * 100
            return (episode.position > position)
        }
        return false
    }

    private fun getFirstPlayableEpisodeOrNull(content: SeriesContent): Episode? {
        content.seasonsList.forEach { season ->
            season.episodesList.forEach { episode ->
                if (episode.isPlayable)
                    return episode
            }
        }
        return null
    }

}
