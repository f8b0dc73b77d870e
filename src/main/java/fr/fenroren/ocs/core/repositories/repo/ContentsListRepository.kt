/*
 * Declares a suspend fetch of a contents list from a complete URL for a platform and app version,
 * returning the ContentsList page subtype in Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output

interface ContentsListRepository {
    suspend fun fetchContentsList(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String
    ): Output<ContentPage.ContentsList>
}
