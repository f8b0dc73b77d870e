/*
 * Picks the screen to open at launch from an optional stored deep link. With a link, the
 * authentication status and the locally selected profile decide between parsing the link through
 * DeeplinkHelper, a child home page or an error destination. Without a link, the first
 * interstitial from the repository is shown unless it was already consumed. A failed fetch, an
 * empty list or an already consumed interstitial all fall back to the default destination.
 */
package fr.fenroren.ocs.core.domain.deeplinks

import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class RouteDeeplinksUseCase(
        private val getAuthStatusUseCase: GetAuthStatusUseCase,
        private val userRepository: UserRepository,
        private val profilesRepository: ProfilesRepository,
        private val interstitialRepository: InterstitialRepository,
        private val deeplinkHelper: DeeplinkHelper,
        private val getDefaultDestinationUseCase: GetDefaultDestinationUseCase,
        private val logger: Logger
) {

    private val LOG_TAG = RouteDeeplinksUseCase::class.java.name

    /**
     * Route the incoming deep link
     *
     */
    suspend fun execute(deepLinkOutput: Output<Uri>, platforms: Platforms, appVersion: String): Destination {
        if (deepLinkOutput is Output.Success) {
            logger.d(LOG_TAG, "Found a deeplink")
            val deepLink = deepLinkOutput.result
            val authenticated = getAuthStatusUseCase.execute(platforms)
            // Unauthenticated users get the parsed link directly, without any profile check.
            if (!authenticated) {
                // Forward directly the Deep link consumption
                logger.d(LOG_TAG,"Unauthenticated > execute the deeplink")
                return deeplinkHelper.parse(deepLink, platforms, appVersion)
            } else {
                val selectedProfileId = userRepository.getLocaleSelectedProfileId()
                val profileOutput = profilesRepository.getLocaleProfile(selectedProfileId)
                // When the selected profile cannot be read, an error destination is returned
                // instead of parsing, so a link is never opened without knowing whether the
                // profile is a child.
                if(profileOutput is Output.Success) {
                    logger.d(LOG_TAG,"Has a selected profile")
                    val selectedProfile = profileOutput.result
                    // Child profiles never reach the parser; they are sent to the home page
                    // instead.
                    return if (!selectedProfile.isChild) {
                        // Forward directly the Deep link consumption
                        deeplinkHelper.parse(deepLink, platforms, appVersion)
                    } else {
                        // Forbidden kid access
                        buildChildHomeDestination()
                    }
                } else {
                    logger.d(LOG_TAG,"No selected profile found")
                    return Destination.ErrorDestination()
                }
            }
        }
        // Reached both when no link is stored and when the stored-link output is any non-Success
        // result.
        logger.d(LOG_TAG, "No deeplink found, check interstitial")
        val promoOutput = interstitialRepository.fetchInterstitial(platforms, appVersion)
        return if (promoOutput is Output.Error) {
            logger.e(LOG_TAG, "Error while fetching Interstitial: $promoOutput")
            buildReplayDestination(platforms)
        } else {
            // Every output that is not an Error is cast to Success here; any other Output type
            // would throw a ClassCastException.
            val promoList = (promoOutput as Output.Success).result
            if (promoList.isEmpty()) {
                buildReplayDestination(platforms)
            } else {
                // Only the first interstitial in the list is considered.
                val newInterstitial = promoList[0]
                val consumedInterstitialId = interstitialRepository.getLocaleConsumedInterstitialId()
                // For example, a consumed id "A" with a first interstitial "A" goes to replay,
                // while a first interstitial "B" is shown.
                if (consumedInterstitialId != newInterstitial.id) {
                    Destination.InterstitialDestination(newInterstitial)
                } else {
                    buildReplayDestination(platforms)
                }
            }
        }
    }

    /**
     * Home page builder with replay-page redirection turned on, used only for child profiles.
     */
    private suspend fun buildChildHomeDestination(): Destination = Destination.HomePageDestination.Builder().forReplayPageRedirection(true)

    private suspend fun buildReplayDestination(platforms: Platforms): Destination = getDefaultDestinationUseCase.execute(platforms)

}
