/*
 * Fetches the HBO corner page by passing the platform, the app version and a full URL chosen by
 * the caller straight to HboCornerRepository, and returns its Output unchanged.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.HboCornerRepository

class FetchHboCornerPageUseCase(
    private val hboCornerRepository: HboCornerRepository,
    private val logger: Logger,
) {

    /**
     * The URL is used as given, with no lookup or check, so the caller decides which page is
     * loaded.
     */
    suspend fun execute(platforms: Platforms, appVersion: String, completeUrl: String): Output<HboCornerPage> {
        return hboCornerRepository.fetchHboCorner(platforms, appVersion, completeUrl)
    }
}
