/*
 * Fetches a search result list as a ContentPage.ContentsList by forwarding the platform, the app
 * version and a full URL built by the caller to SearchRepository.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.SearchRepository

class FetchSearchListUseCase(
    private val searchListRepository: SearchRepository,
    private val logger: Logger,
) {

    /**
     * completeUrl is passed on unchanged, and any failure reaches the caller as the repository's
     * own Output.
     */
    suspend fun execute(platforms: Platforms, appVersion: String, completeUrl: String): Output<ContentPage.ContentsList> {
        return searchListRepository.fetchSearchList(
            platforms,
            appVersion,
            completeUrl
        )
    }
}
