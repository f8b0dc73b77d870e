/*
 * Decides whether the user counts as signed in on a given platform by reading stored values from
 * the user repository concurrently and applying platform-specific rules.
 */
package fr.fenroren.ocs.core.domain.auth

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class GetAuthStatusUseCase(
    internal val userRepository: UserRepository,
    private val logger: Logger
) {
    /**
     * coroutineScope waits for all four async reads, and a failure in any one cancels the others
     * and is rethrown here.
     */
    suspend fun execute(platform: Platforms): Boolean = coroutineScope {
        // All locale values are fetched concurrently, then awaited in order
        val localeIDeferred = async { userRepository.getLocaleI() }
        val localeProviderIdDeferred = async { userRepository.getLocaleProviderId() }
        val localeUserIdDeferred = async { userRepository.getLocaleUserId() }
        val LocaleExternalSubscriptionDeferred = async { userRepository.getLocaleExternalSubscription() }

        val hasLocaleI = localeIDeferred.await() != ""
        val hasLocaleProviderId = localeProviderIdDeferred.await() != ""
        val hasLocaleUserId = localeUserIdDeferred.await() != ""
        val localeExternalSubscription: Boolean = LocaleExternalSubscriptionDeferred.await()

        // Both TV box platforms need a non-empty user ID plus a true subscription flag, so user ID
        // present with flag false gives false; other platforms need all three strings non-empty
        // and ignore the flag.
        when (platform) {
            Platforms.SWISSCOM_TV_BOX -> hasLocaleUserId && localeExternalSubscription
            Platforms.BOUYGUES_TV_BOX -> hasLocaleUserId && localeExternalSubscription
            else -> hasLocaleI && hasLocaleProviderId && hasLocaleUserId
        }
    }
}
