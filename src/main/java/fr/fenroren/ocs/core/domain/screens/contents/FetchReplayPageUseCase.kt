/*
 * Fetches the replay page by passing the platform and app version to ReplayRepository and returns
 * its Output unchanged; unlike the HBO corner and search fetches, the caller passes no URL.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.ReplayPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ReplayRepository

class FetchReplayPageUseCase(
    private val replayRepository: ReplayRepository,
    private val logger: Logger,
) {

    suspend fun execute(platforms: Platforms, appVersion: String): Output<ReplayPage> {
        return replayRepository.fetchReplayPage(platforms, appVersion)
    }
}
