/*
 * Deletes a profile through the profiles repository and turns the outcome into a navigation
 * destination. On success it clears the local selected profile id. It then routes to profile
 * creation when no profiles remain, or to profile selection otherwise. On failure it builds an
 * error with the profile API origin, reports it to the tracking manager and routes to the error
 * screen.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class DeleteProfileUseCase(
    private val profilesRepository: ProfilesRepository,
    private val userRepository: UserRepository,
    private val logger: Logger,
    private val ocsErrorFactory: OcsErrorFactory,
) {
    suspend fun execute(
        platforms: Platforms,
        appVersion: String,
        profile: Profile,
        trackingManager: TrackingManager,
    ): Destination {
        val output = profilesRepository.deleteAndStoreProfiles(platforms, appVersion, profile)
        if (output is Output.Success) {
            // The selection is cleared whichever profile was deleted, so the next screen starts
            // with no profile chosen.
            userRepository.setLocaleSelectedProfileId("")
            return if (output.result.isEmpty()) {
                Destination.ProfileCreationDestination()
            } else {
                Destination.ProfileSelectionDestination(false, false, true, "")
            }
        }
        // Every output that is not a success reaches this cast, and its error fields feed the
        // tracked error.
        output as Output.Error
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
            "undefined"
        )
        return Destination.ErrorDestination()
    }
}
