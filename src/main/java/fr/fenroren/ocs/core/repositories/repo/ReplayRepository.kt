/*
 * Declares the suspend contract for fetching a replay page for a platform and app version, with
 * the result wrapped in Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.ReplayPage
import fr.fenroren.ocs.core.repositories.Output

interface ReplayRepository {

    suspend fun fetchReplayPage(
        platforms: Platforms,
        appVersion: String
    ): Output<ReplayPage>
}
