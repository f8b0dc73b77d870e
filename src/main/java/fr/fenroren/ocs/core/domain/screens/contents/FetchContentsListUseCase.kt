/*
 * Fetches a contents list page for a complete URL by passing the call straight to the
 * contents-list repository, with no checks, caching or error handling of its own.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ContentsListRepository

class FetchContentsListUseCase(
    private val contentsListRepository: ContentsListRepository,
    private val logger : Logger
) {
    /**
     * Fetch the [ContentPage.ContentsList] from the given platform and completeUrl
     */
    suspend fun execute(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String,
    ): Output<ContentPage.ContentsList> {
        // The repository's output, including any error, is returned as is.
        return contentsListRepository.fetchContentsList(
            platforms = platforms,
            appVersion = appVersion,
            completeUrl = completeUrl,
        )
    }
}
