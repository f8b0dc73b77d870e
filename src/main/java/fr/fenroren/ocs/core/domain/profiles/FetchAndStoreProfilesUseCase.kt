/*
 * Fetches the profile list through the repository, which also stores it, and returns the
 * repository's Output to the caller as is. An error output is first turned into an error with the
 * profile API origin and reported to the tracking manager. Callers therefore still see the failure
 * but need not track it themselves.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository

class FetchAndStoreProfilesUseCase(
    private val profilesRepository: ProfilesRepository,
    private val logger: Logger,
    private val ocsErrorFactory: OcsErrorFactory,
) {
    suspend fun execute(platforms: Platforms, appVersion: String, trackingManager: TrackingManager): Output<List<Profile>> {
        val output = profilesRepository.fetchAndStoreProfiles(platforms, appVersion)
        if (output is Output.Error) {
            trackingManager.trackError(
                ocsErrorFactory.getOcsError(
                    platforms,
                    OcsErrorFactory.ErrorOrigin.API_PROFILE,
                    output.errorCode,
                    output.errorResponse,
                    output.exception,
                    "",
                    ""
                ),
                "undefined")
        }
        // A success and an error are both returned unchanged; only the error path has the tracking
        // side effect.
        return output
    }
}
