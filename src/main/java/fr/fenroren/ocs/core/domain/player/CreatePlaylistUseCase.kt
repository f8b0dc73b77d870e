/*
 * Turns a play-content destination into a player playlist. A non-empty live key routes to a live
 * page fetch followed by a lookup by key. Otherwise, the content page at the detail link is
 * fetched, and its page type selects the trailer, unitary, magazine or series builder. A failed
 * fetch, an unmatched live key or any other page type yields an empty OcsPlaylist rather than an
 * error, so callers must cope with an empty playlist.
 */
package fr.fenroren.ocs.core.domain.player

import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.screens.contents.FetchLivePageUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

class CreatePlaylistUseCase(
    private val fetchLivePageUseCase: FetchLivePageUseCase,
    private val contentPageRepository: ContentPageRepository,
    private val createPlaylistForLiveUseCase: CreatePlaylistForLiveUseCase,
    private val createPlaylistForUnitaryUseCase: CreatePlaylistForUnitaryUseCase,
    private val createPlaylistForTrailerUseCase: CreatePlaylistForTrailerUseCase,
    private val createPlaylistForSeriesUseCase: CreatePlaylistForSeriesUseCase,
    private val createPlaylistForMagazineUseCase: CreatePlaylistForMagazineUseCase,
) {
    suspend fun execute(
        platforms: Platforms,
        appVersion: String,
        playContentDestination: Destination.PlayContentDestination
    ): OcsPlaylist {
        // The live key is checked first, so a destination carrying both a live key and a detail
        // link never fetches the content page.
        return if (playContentDestination.liveKey.isNotEmpty()) {
            createPlaylistForLive(platforms, appVersion, playContentDestination)
        } else when (
            val contentPage = contentPageRepository.fetchContentPage(
                url = playContentDestination.detailLink,
                platforms = platforms,
                appVersion = appVersion
            )
        ) {
            is Output.Success -> {
                // Each branch reads contentPage.result as the matched page type, handing its typed
                // content to the right builder.
                when (contentPage.result) {
                    is ContentPage.UnitaryPage -> {
                        // isTrailer only matters for unitary pages; magazine and series pages
                        // ignore it.
                        if (playContentDestination.isTrailer) {
                            createPlaylistForTrailerUseCase.execute(
                                contentPage.result.content, playContentDestination.detailLink
                            )
                        } else {
                            createPlaylistForUnitaryUseCase.execute(
                                contentPage.result.content, playContentDestination.detailLink
                            )
                        }
                    }
                    is ContentPage.MagazinePage -> {
                        // The destination's episodeId becomes the starting episode; an empty one
                        // queues every playable episode.
                        createPlaylistForMagazineUseCase.execute(
                            magazineContent = contentPage.result.content,
                            firstEpisodeId = playContentDestination.episodeId,
                            detailLink = playContentDestination.detailLink
                        )
                    }
                    is ContentPage.SeriesPage -> {
                        createPlaylistForSeriesUseCase.execute(
                            seriesContent = contentPage.result.content,
                            firstEpisodeId = playContentDestination.episodeId,
                            detailLink = playContentDestination.detailLink
                        )
                    }
                    else -> { createEmptyPlaylist() }
                }
            }
            else -> createEmptyPlaylist()
        }
    }

    private suspend fun createPlaylistForLive(
        platforms: Platforms,
        appVersion: String,
        playContentDestination: Destination.PlayContentDestination
    ): OcsPlaylist {
        // Fetches the whole live page and searches its contents. The first entry whose key equals
        // liveKey is used, and no match gives an empty playlist.
        return when (val livePageResult = fetchLivePageUseCase.execute(platforms, appVersion)) {
            is Output.Success -> {
                livePageResult.result.contents.find {
                    it.key == playContentDestination.liveKey
                }?.let { liveContent ->
                    createPlaylistForLiveUseCase.execute(liveContent)
                } ?: createEmptyPlaylist()
            }
            else -> createEmptyPlaylist()
        }
    }

    /**
     * Returns a new empty OcsPlaylist on each call; this is the shared result for every failure
     * path above.
     */
    private fun createEmptyPlaylist(): OcsPlaylist {
        return OcsPlaylist()
    }
}
