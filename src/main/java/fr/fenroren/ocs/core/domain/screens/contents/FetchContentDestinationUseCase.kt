/*
 * Turns a content link into a navigation destination by fetching its content page and mapping the
 * page type to a home-page redirection. The link is parsed once to find the item to preselect,
 * then fetched through the repository, and a fetch error is returned unchanged. Known page types
 * build a HomePageDestination for the same link. Any other type falls back to the platform's
 * default destination. The result carries both the destination and the fetched page.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository

/**
 * Use case which manage the fetch of a content page
 * This use case is called with a content link and returns the corresponding content destination
 */
class FetchContentDestinationUseCase(
    private val contentPageRepository: ContentPageRepository,
    private val getDefaultDestinationUseCase: GetDefaultDestinationUseCase,
    private val logger : Logger
) {
    /**
     * Pairs the chosen destination with the page it was derived from.
     */
    data class Result(
        val destination : Destination,
        val contentPage : ContentPage
    )
    private val LOG_TAG = FetchContentDestinationUseCase::class.java.name
    private val PARAM_SELECT_ID = "selectid"

    /**
     * Fetch the content page for the given link and return the destination according to the content page type
     */
    suspend fun execute(
        completeDetailLink: String,
        platforms: Platforms,
        appVersion: String,
        seasonNumber: String? = null,
        episodeId: String? = null,
        autoPlay: Boolean? = false,
    ): Output<Result> {
        val contentUri = Uri.parse(completeDetailLink)
        // An explicit episodeId wins. When it is null or empty, the link's selectid query
        // parameter is used, so a link ending in ?selectid=42 with no episodeId gives 42, and a
        // link without that parameter gives null.
        val selectId = if(episodeId.isNullOrEmpty()) contentUri.getQueryParameter(PARAM_SELECT_ID) else episodeId

        val contentPageOutput = contentPageRepository.fetchContentPage(
            url = completeDetailLink,
            platforms = platforms,
            appVersion = appVersion,
        )
        if(contentPageOutput is Output.Error) return contentPageOutput
        else {
            val contentPage = (contentPageOutput as Output.Success).result
            // seasonNumber is passed only for series pages, and autoPlay is not passed for list
            // pages.
            val destination = when (contentPage) {
                is ContentPage.ContentsList -> {
                    Destination.HomePageDestination.Builder().forListPageRedirection(completeDetailLink)
                }

                is ContentPage.SeriesPage -> {
                    Destination.HomePageDestination.Builder().forSeriesPageRedirection(completeDetailLink, seasonNumber, selectId, autoPlay)
                }

                is ContentPage.MagazinePage -> {
                    Destination.HomePageDestination.Builder().forMagazinePageRedirection(completeDetailLink, selectId, autoPlay)
                }

                is ContentPage.UnitaryPage -> {
                    Destination.HomePageDestination.Builder().forUnitaryPageRedirection(completeDetailLink, autoPlay)
                }

                else -> {
                    // A page type that is not recognised is logged and sent to the default
                    // destination instead of failing.
                    logger.e(LOG_TAG, "Content page not recognized > redirect to default page")
                    getDefaultDestinationUseCase.execute(platforms)
                }
            }
            return Output.Success(Result(destination, contentPage))
        }
    }
}
