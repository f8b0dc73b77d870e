/*
 * Declares the fetch of an HBO corner page for a platform, an app version and a full URL, with the
 * result wrapped in an Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerPage
import fr.fenroren.ocs.core.repositories.Output

interface HboCornerRepository {
    suspend fun fetchHboCorner(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String
    ): Output<HboCornerPage>
}
