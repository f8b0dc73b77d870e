/*
 * Deletes a list of contents from the user's programs through the custom-contents repository, but
 * only when a locally selected profile id exists. A missing profile returns a
 * NO_PROFILE_SELECTED_FOUND error at once, with no repository call. A failed deletion is turned
 * into an OCS error and reported through the caller's TrackingManager. The repository's output is
 * still returned unchanged, so a success yields the UserCustomContents the repository returned.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.UserCustomContents
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.UserCustomContentsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

/**
 * Manage the delete contents action
 */
class DeleteMyProgramsUseCase(
    private val userRepository: UserRepository,
    private val userCustomContentsRepository: UserCustomContentsRepository,
    private val logger : Logger,
    private val ocsErrorFactory: OcsErrorFactory,
) {
    /**
     * execute the delete contents from the ids list
     */
    suspend fun execute(
        platforms: Platforms,
        appVersion: String,
        idsToDelete: List<String>,
        trackingManager: TrackingManager,
    ): Output<UserCustomContents> {
        val localeProfileId = userRepository.getLocaleSelectedProfileId()
        // No selected profile: nothing can be deleted
        if(localeProfileId.isEmpty()){
            return Output.Error(Constants.NO_PROFILE_SELECTED_FOUND, "", null)
        }
        val output = userCustomContentsRepository.deleteContentsFromMyPrograms(
            platforms = platforms,
            appVersion = appVersion,
            idsToDelete = idsToDelete
        )
        // Only errors are tracked; a success passes straight through.
        if (output is Output.Error) {
            val lOcsError = ocsErrorFactory.getOcsError(
                platforms,
                OcsErrorFactory.ErrorOrigin.API_RMO,
                output.errorCode,
                output.errorResponse,
                output.exception,
                "",
                "",
            )
            trackingManager.trackError(lOcsError, "undefined")
        }
        // The caller receives the raw repository output, error or success, not the OCS error built
        // for tracking.
        return output
    }
}
