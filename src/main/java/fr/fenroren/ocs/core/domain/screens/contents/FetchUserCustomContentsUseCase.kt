/*
 * Loads the user's custom contents for a platform and app version, but only after checking that
 * the user is authenticated and that a profile is selected locally. A successful fetch also writes
 * bookmarks for contents in its my-programs section. A failed fetch is turned into an OCS error
 * and reported to the tracking manager the caller passes in. Either way, the repository output is
 * returned unchanged.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.UserCustomContents
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.UserCustomContentsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class FetchUserCustomContentsUseCase(
    private val userRepository: UserRepository,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val userCustomContentsRepository: UserCustomContentsRepository,
    private val savePlayerBookmarkUseCase: SavePlayerBookmarkUseCase,
    private val logger: Logger,
    private val ocsErrorFactory: OcsErrorFactory
) {
    suspend fun execute(
        platforms: Platforms,
        appVersion: String,
        trackingManager: TrackingManager
    ): Output<UserCustomContents> {
        // The authentication check runs first, so a user who is not authenticated gets that code
        // even with no profile. Both early errors carry an empty response and no exception, are
        // returned before any fetch, and are never tracked.
        if (!getAuthStatusUseCase.execute(platforms)) {
            return Output.Error(
                errorCode = Constants.USER_NOT_AUTHENTICATED,
                errorResponse = "",
                exception = null
            )
        }

        if (userRepository.getLocaleSelectedProfileId().isEmpty()) {
            return Output.Error(
                errorCode = Constants.NO_PROFILE_SELECTED_FOUND,
                errorResponse = "",
                exception = null
            )
        }

        val fetchUserCustomContentsOutput =
            userCustomContentsRepository.fetchUserCustomContents(
                platforms,
                appVersion
            )

        when (fetchUserCustomContentsOutput) {
            is Output.Success -> {
                // Save a zero bookmark for every content without position
                val myPrograms = fetchUserCustomContentsOutput.result.myProgramsSection
                // Only contents whose position is exactly 0f get a bookmark, written at position 0
                // with false as the third argument. There is one call per such content, all made
                // before the result is returned.
                myPrograms.contents.forEach { content ->
                    if (content.position == 0f) {
                        savePlayerBookmarkUseCase.execute(
                            content.id,
                            0f,
                            false
                        )
                    }
                }
            }

            is Output.Error -> {
                // The origin is fixed to API_RMO and the two trailing arguments are empty strings.
                // The code, response and exception come straight from the failed output.
                val ocsError = ocsErrorFactory.getOcsError(
                    platforms,
                    OcsErrorFactory.ErrorOrigin.API_RMO,
                    fetchUserCustomContentsOutput.errorCode,
                    fetchUserCustomContentsOutput.errorResponse,
                    fetchUserCustomContentsOutput.exception,
                    "",
                    ""
                )
                trackingManager.trackError(ocsError, "undefined")
            }
        }

        // The bookmark writes and the error tracking happen only as side effects, so callers still
        // see the repository's own Success or Error.
        return fetchUserCustomContentsOutput
    }
}
