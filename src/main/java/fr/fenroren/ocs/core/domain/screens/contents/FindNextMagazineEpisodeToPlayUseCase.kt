/*
 * Chooses the magazine episode to play next. With watch history, episodes are walked in
 * episode-number order to find the one with the newest bookmark, or the one right after it when
 * the bookmarked episode is past its end credits. Without history, the first playable episode in
 * list order is taken. If no episode is chosen, or the chosen one is not playable, the result is a
 * NO_PLAYABLE_EPISODE_FOUND error.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.repositories.Output
import java.util.Date

class FindNextMagazineEpisodeToPlayUseCase(
    private val logger: Logger,
) {
    private val LOG_TAG = FindNextMagazineEpisodeToPlayUseCase::class.java.name

    fun execute(magazinePage: ContentPage.MagazinePage): Output<Episode> {
        var episodeToPlay: Episode? = null
        val episodeNotFoundError = Output.Error(
            errorCode = Constants.NO_PLAYABLE_EPISODE_FOUND,
            errorResponse = "",
            exception = NullPointerException("no playable episode found")
        )

        if (magazinePage.content.hasWatchedEpisode()) {
            var latestBookmarkDate = Date(0)
            var nextEpisodeFound = false
            // Here return@forEach works like continue, so an episode with a newer bookmark is
            // never the "next" candidate in the same step. Example: episode 1 is bookmarked at t2
            // and completed, and episode 2 is bookmarked earlier, at t1. Episode 2 is not newer,
            // the flag is set, and so episode 2 is chosen if it is playable.
            magazinePage.content.episodesList.sortedBy { it.number }.forEach { episode ->
                if (episode.bookmarkCreationDate.after(latestBookmarkDate)) {
                    latestBookmarkDate = episode.bookmarkCreationDate
                    episodeToPlay = episode
                    nextEpisodeFound =
                        isEpisodeCompleted(episode) // Let's look if we have an episode next to the last seen !
                    return@forEach
                }

                // The flag covers only the very next episode. If that one is not playable, the
                // flag is still cleared and the bookmarked episode stays selected.
                if (nextEpisodeFound) {
                    if (episode.isPlayable) episodeToPlay = episode
                    nextEpisodeFound = false
                }
            }
        } else {
            episodeToPlay = getFirstPlayableEpisodeOrNull(magazinePage.content)
        }

        val foundEpisode = episodeToPlay
        // A non-playable episode can reach this point when the newest-bookmarked episode itself is
        // not playable.
        return if (foundEpisode == null || !foundEpisode.isPlayable) {
            episodeNotFoundError
        } else
            Output.Success(foundEpisode)
    }

    /**
     * A value of -1 in either field turns the check off. Position is compared with the end-credits
     * start as a percentage of duration: 2700 over 3000 gives 90, so position 95 counts as
     * completed. A duration of 0 gives infinity or NaN, so the result is false.
     */
    private fun isEpisodeCompleted(episode: Episode): Boolean {
        if (episode.zonesInfo.endCreditsTcIn != -1 && episode.zonesInfo.duration != -1) {
            val position: Float =
                episode.zonesInfo.endCreditsTcIn.toFloat() / episode.zonesInfo.duration * 100
            return (episode.position > position)
        }
        return false
    }

    private fun getFirstPlayableEpisodeOrNull(magazineContent: MagazineContent): Episode? {
        magazineContent.episodesList.forEach { episode ->
            if (episode.isPlayable) return episode
        }
        return null
    }
}
