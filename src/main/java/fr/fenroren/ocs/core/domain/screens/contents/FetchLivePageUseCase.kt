/*
 * Loads the live page in two steps. GetLivePageUrlUseCase first supplies the page URL, then
 * LiveRepository fetches the page for the given platform and app version at that URL.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.baseurl.GetLivePageUrlUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.live.LivePage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.LiveRepository

class FetchLivePageUseCase(
    private val liveRepository: LiveRepository,
    private val getLivePageUrlUseCase: GetLivePageUrlUseCase,
    private val logger: Logger,
) {

    suspend fun execute(platforms: Platforms, appVersion: String): Output<LivePage> {
        // The URL is looked up again on every call rather than taken from the caller, and it must
        // be known before the repository call.
        val livePageUrl = getLivePageUrlUseCase.execute()
        return liveRepository.fetchLivePage(platforms, appVersion, livePageUrl)
    }
}
