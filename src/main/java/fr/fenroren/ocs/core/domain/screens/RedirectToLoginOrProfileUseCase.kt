/*
 * Sends a user who is not authenticated on the given platform to sign-in, and an authenticated
 * user to profile edition with flags taken from the selected profile. Authentication is checked
 * first, and the selected profile is read only after that check passes.
 */
package fr.fenroren.ocs.core.domain.screens

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output

class RedirectToLoginOrProfileUseCase(
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val logger : Logger
) {
    suspend fun execute(platforms: Platforms): Destination {
        val isAuthenticated = getAuthStatusUseCase.execute(platforms)
        return if(!isAuthenticated) {
            Destination.SignInDestination()
        }
        else {
            val lSelectedProfileOutput = getSelectedProfileUseCase.execute()
            if(lSelectedProfileOutput is Output.Success) {
                val lSelectedProfile = lSelectedProfileOutput.result
                // A non-empty externalId marks the profile as migrated; an empty one gives false.
                val isMigrated = !lSelectedProfile.externalId.isEmpty()
                Destination.ProfileEditionDestination(lSelectedProfile.isOrangeProfile, isMigrated)
            }
            else {
                // If the selected profile cannot be read, profile edition still opens, with both
                // flags false.
                Destination.ProfileEditionDestination(false, false)
            }
        }
    }
}
