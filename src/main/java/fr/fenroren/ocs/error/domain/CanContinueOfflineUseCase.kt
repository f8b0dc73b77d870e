/*
 * Decides whether offline use is allowed: authentication for the given platforms comes first, then
 * a selected profile and at least one download are both required.
 */
package fr.fenroren.ocs.error.domain

import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor

class CanContinueOfflineUseCase(
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
) {
    suspend fun execute(
        platforms: Platforms,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ): Boolean {
        if (!getAuthStatusUseCase.execute(platforms)) {
            return false
        }
        // An empty profile id short-circuits the &&, so the supervisor is not asked for downloads.
        return getSelectedProfileIdUseCase.execute()
            .isNotEmpty() && ocsDownloadSupervisor.hasAnyDownload()
    }
}
