/*
 * Contract for fetching a MyOcsPage for a given platform and app version, wrapped in an Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsPage
import fr.fenroren.ocs.core.repositories.Output

interface MyOcsRepository {
    suspend fun fetchMyOcsPage(
        platforms: Platforms,
        appVersion: String
    ): Output<MyOcsPage>
}
