/*
 * Loads the currently selected profile from local storage, resolving its id through the id use
 * case first.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository

class GetSelectedProfileUseCase(
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    private val profilesRepository: ProfilesRepository,
    private val logger: Logger
) {

    suspend fun execute(): Output<Profile> {
        val profileId = getSelectedProfileIdUseCase.execute()
        // An empty id means no profile is selected, so an Error carrying NO_PROFILE_SELECTED_FOUND
        // is returned without querying the profiles repository.
        return if (profileId.isEmpty()) {
            // No profile selected
            Output.Error(Constants.NO_PROFILE_SELECTED_FOUND, "", null)
        } else {
            profilesRepository.getLocaleProfile(profileId)
        }
    }
}
