/*
 * Guards the MyOCS page fetch with two checks before it reaches MyOcsRepository: the user must be
 * authenticated on the platform, and a locally stored profile id must be selected. If either check
 * fails, the method returns an Output.Error with a Constants code, an empty message and no cause,
 * and the repository is never called.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.MyOcsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class FetchMyOcsPageUseCase(
    private val userRepository: UserRepository,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val myOcsRepository: MyOcsRepository,
    private val logger: Logger
) {

    suspend fun execute(platforms: Platforms, appVersion: String): Output<MyOcsPage> {
        // If the user is not authenticated, we cannot fetch MYOCS data
        if (!getAuthStatusUseCase.execute(platforms)) {
            return Output.Error(Constants.USER_NOT_AUTHENTICATED, "", null)
        }

        // This runs only after the auth check passes, so a signed-out user gets
        // USER_NOT_AUTHENTICATED even when no profile is set.
        if (userRepository.getLocaleSelectedProfileId().isEmpty()) {
            return Output.Error(Constants.NO_PROFILE_SELECTED_FOUND, "", null)
        }

        return myOcsRepository.fetchMyOcsPage(platforms, appVersion)
    }
}
