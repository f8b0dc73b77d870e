/*
 * Declares the contract for reading a user's custom contents and for deleting entries from my
 * programs by id. Both calls take the platform and app version and return UserCustomContents
 * wrapped in Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.UserCustomContents
import fr.fenroren.ocs.core.repositories.Output

interface UserCustomContentsRepository {
    suspend fun fetchUserCustomContents(
        platforms: Platforms,
        appVersion: String,
    ): Output<UserCustomContents>
    suspend fun deleteContentsFromMyPrograms(
        platforms: Platforms,
        appVersion: String,
        idsToDelete: List<String>
    ): Output<UserCustomContents>
}
