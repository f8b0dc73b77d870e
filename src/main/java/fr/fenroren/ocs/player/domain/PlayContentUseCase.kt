/*
 * Decides where a play request should lead. It first resets the shared player parameters and
 * stores any given playlist in them, then checks authentication for the platform. Signed-in users
 * go to the cast screen or the local player, depending on the cast manager's playback location.
 * Other users are sent to sign-in, after the player destination has been stored.
 */
package fr.fenroren.ocs.player.domain

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeeplinkPlayerUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.PlayerParameterSingleton
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.PlaybackLocation

class PlayContentUseCase(
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val storeDeeplinkPlayerUseCase: StoreDeeplinkPlayerUseCase,
    private val playerParameterSingleton: PlayerParameterSingleton,
    private val ocsCastManager: CastManager,
    private val logger: Logger
) {
    private val LOG_TAG = PlayContentUseCase::class.java.name
    suspend fun execute(
        playerDestination: Destination.PlayContentDestination.PlayerDestination, platforms: Platforms,
        ocsPlaylist: OcsPlaylist?
    ):
            Destination {
        // Because clearing happens before the null check, a null playlist leaves no playlist from
        // an earlier request in the singleton.
        playerParameterSingleton.clear()
        if (ocsPlaylist != null) {
            logger.d(LOG_TAG, "_CAST_ execute::setting playlist on playerParameterSingleton")
            playerParameterSingleton.setOcsPlaylist(ocsPlaylist)
        }
        val isAuth = getAuthStatusUseCase.execute(platforms)
        return if (isAuth) {
            // For example, a signed-in user with REMOTE gets a new CastDestination and the given
            // playerDestination is dropped, while LOCAL returns playerDestination unchanged.
            when (ocsCastManager.getPlaybackLocation()) {
                PlaybackLocation.REMOTE -> Destination.PlayContentDestination.CastDestination()
                PlaybackLocation.LOCAL -> playerDestination
            }
        } else {
            // The requested player destination goes to the deeplink store before the sign-in
            // destination is returned.
            storeDeeplinkPlayerUseCase.execute(playerDestination)
            Destination.SignInDestination()
        }
    }
}
