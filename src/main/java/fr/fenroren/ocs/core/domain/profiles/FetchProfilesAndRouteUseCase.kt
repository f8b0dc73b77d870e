/*
 * Fetches and stores profiles for a platform and app version, then passes the stored result to
 * routing to choose the next Destination. Failures never reach callers as error values: they are
 * logged and replaced by an error destination.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output

class FetchProfilesAndRouteUseCase(
    private val fetchAndStoreProfilesUseCase: FetchAndStoreProfilesUseCase,
    private val routeProfilesUseCase: RouteProfilesUseCase,
    private val logger: Logger
) {
    private val LOG_TAG = FetchProfilesAndRouteUseCase::class.java.name

    suspend fun execute(platform: Platforms, appVersion: String, trackingManager: TrackingManager): Destination {
        // The subject is bound with val so that the Success branch can read its result through a
        // smart cast.
        return when (val result = fetchAndStoreProfilesUseCase.execute(platform, appVersion, trackingManager)) {
            is Output.Success -> {
                routeProfilesUseCase.execute(platform, appVersion, result.result)
            }
            else -> {
                logger.e(LOG_TAG, "execute::profilesRepository::fetchAndStoreProfiles::ERROR::$result")
                Destination.ErrorDestination()
            }
        }
    }
}
