/*
 * Contract for fetching a search result list from a full URL for a given platform and app version,
 * with the result wrapped in Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output

interface SearchRepository {

    suspend fun fetchSearchList(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String,
    ): Output<ContentPage.ContentsList>

}
