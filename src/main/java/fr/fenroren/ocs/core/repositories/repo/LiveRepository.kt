/*
 * Declares a suspending fetch of a live page from a given URL, wrapped in Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.live.LivePage
import fr.fenroren.ocs.core.repositories.Output

interface LiveRepository {
    suspend fun fetchLivePage(platforms: Platforms, appVersion: String, completeUrl: String): Output<LivePage>
}
