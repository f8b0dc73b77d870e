/*
 * Builds the home-page destination for a platform by checking the auth status and then the
 * selected profile, and passes the builder one flag that turns on replay-page redirection.
 */
package fr.fenroren.ocs.core.domain.destinations

import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output

class GetDefaultDestinationUseCase(
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
) {
    suspend fun execute(platforms: Platforms): Destination.HomePageDestination {
        val isAuthenticated = getAuthStatusUseCase.execute(platforms)
        val profile = getSelectedProfileUseCase.execute()
        // Authenticated child profiles are redirected to the replay page
        val isChildReplay = isAuthenticated && profile is Output.Success && profile.result.isChild
        return Destination.HomePageDestination.Builder().forReplayPageRedirection(isChildReplay)
    }
}
