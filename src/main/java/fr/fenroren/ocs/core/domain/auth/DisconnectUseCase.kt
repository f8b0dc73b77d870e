/*
 * Ends the user session by blanking the stored state, identifiers and both tokens, forgetting the
 * consumed interstitial, deleting locally kept bookmarks and releasing the player's access token.
 * The steps run one after another inside a single suspend call, so if one throws, the steps after
 * it are skipped.
 */
package fr.fenroren.ocs.core.domain.auth

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerDependenciesHolderSingleton

class DisconnectUseCase(
    private val userRepository: UserRepository,
    private val interstitialRepository: InterstitialRepository,
    private val bookmarksRepository: BookmarksRepository,
    private val logger: Logger
) {
    suspend fun execute() {
        userRepository.setLocaleState("")

        userRepository.setLocaleI("")
        userRepository.setLocaleUserId("")
        userRepository.setLocaleProviderId("")

        userRepository.setLocaleBearerToken("")
        userRepository.setLocaleOrangeApiToken("")

        // remove consumed interstitial on disconnection
        interstitialRepository.setConsumedInterstitialId("")

        // Bookmarks are deleted outright, unlike the fields above, which are overwritten with
        // empty strings.
        bookmarksRepository.deleteLocaleAll()

        // remove player tokens
        OcsPlayerDependenciesHolderSingleton.releaseAccessToken()
    }
}
