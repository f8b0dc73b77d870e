/*
 * Decides which destination an app launch should open. It stores any incoming deep link, then
 * fetches configuration and messages in parallel and waits for both. It then checks operator
 * authentication on the Bouygues and Swisscom TV box platforms, followed by the app's own auth
 * status. Any failed check returns the deep-link destination, and a connected user goes through
 * profile fetching, whose result is returned. Fetch errors are only logged and never stop the
 * flow.
 */
package fr.fenroren.ocs.core.domain

import android.content.Intent

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.CheckBouyguesAuthUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.CheckSwisscomAuthUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkIntentUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.MessagesRepository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class OcsApplicationInitUseCase(
    private val configurationRepository: ConfigurationRepository,
    private val messagesRepository: MessagesRepository,
    private val storeDeepLinkIntentUseCase: StoreDeepLinkIntentUseCase,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val checkBouyguesAuthUseCase: CheckBouyguesAuthUseCase,
    private val checkSwisscomAuthUseCase: CheckSwisscomAuthUseCase,
    private val fetchProfilesAndRouteUseCase: FetchProfilesAndRouteUseCase,
    private val logger: Logger,
) {
    private val LOG_TAG = OcsApplicationInitUseCase::class.java.name

    suspend fun execute(
        platform: Platforms,
        appVersion: String,
        incomingIntent: Intent?,
        trackingManager: TrackingManager
    ): Destination {
        // coroutineScope lets the two async fetches run at the same time and does not return until
        // both finish; an exception thrown in either cancels the other and reaches the caller.
        return coroutineScope {
            // The intent is stored before the fetches start; a null intent skips this step.
            incomingIntent?.let { storeDeepLinkIntentUseCase.execute(it) }

            val configuration = async { configurationRepository.fetchAndStoreConfiguration(platform, appVersion) }
            val messages = async { messagesRepository.fetchAndStoreMessages(platform, appVersion) }

            // Both results are awaited before any auth check, so configuration and messages are
            // handled first; an Output.Error here is logged but does not change the destination.
            configuration.await().also {
                if (it is Output.Error) "execute::profilesRepository::fetchAndStoreConfiguration::ERROR::$it".also { e -> logger.e(LOG_TAG, e) }
            }
            messages.await().also {
                if (it is Output.Error) "execute::profilesRepository::fetchAndStoreMessages::ERROR::$it".also { e -> logger.e(LOG_TAG, e) }
            }

            // Platforms without an implicit operator authentication count as successfully authenticated
            val externalAuth = when(platform) {
                Platforms.BOUYGUES_TV_BOX ->  checkBouyguesAuthUseCase.execute()
                Platforms.SWISSCOM_TV_BOX -> checkSwisscomAuthUseCase.execute()
                else -> Output.Success(true)
            }

            // A failed operator check returns early with the not-connected destination and skips
            // the app's own auth status lookup.
            if (externalAuth !is Output.Success) {
                val error = externalAuth as Output.Error
                "execute::external authent::ERROR::$error".also { e -> logger.e(LOG_TAG, e) }
                return@coroutineScope userNotConnected()
            }

            val isConnected = getAuthStatusUseCase.execute(platform)
            if (!isConnected) {
                userNotConnected()
            } else {
                fetchProfilesAndRouteUseCase.execute(platform, appVersion, trackingManager)
            }
        }
    }

    /**
     * Both not-connected paths share this result, a new RouteDeeplinksDestination on each call.
     */
    private fun userNotConnected(): Destination {
        return Destination.RouteDeeplinksDestination()
    }
}
