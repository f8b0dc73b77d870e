/*
 * Declares one suspend call that loads a content page from a given URL for a platform and app
 * version, wrapped in Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output

interface ContentPageRepository {
    suspend fun fetchContentPage(
        url: String,
        platforms: Platforms,
        appVersion: String
    ): Output<ContentPage>
}
