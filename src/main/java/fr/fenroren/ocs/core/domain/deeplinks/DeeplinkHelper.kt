package fr.fenroren.ocs.core.domain.deeplinks

import android.net.Uri
import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination.RedirectionPage
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.core.repositories.Output

/**
 * Reads and writes the app deep links, `<scheme>://<target>?<parameters>`, the scheme being the
 * app's own (the one of the sign-in redirect URI):
 * - `player?detaillink=&episodeid=&livekey=&istrailer=` : a play request kept while the user signs in
 * - `live?livekey=` : the live page, starting the channel with that key
 * - `hboCorner?detaillink=` : the HBO corner page
 * - `contentDetail?detaillink=&seasonnumber=&episodeid=&autoplay=` : the page of a content
 * Any other target opens the default home page.
 */
class DeeplinkHelper(
    private val getDefaultDestinationUseCase: GetDefaultDestinationUseCase,
    private val fetchContentDestinationUseCase: FetchContentDestinationUseCase
) {

    suspend fun parse(uri: Uri, platforms: Platforms, appVersion: String): Destination {
        val detailLink = uri.getQueryParameter(PARAM_DETAIL_LINK).orEmpty()
        return when (uri.host) {
            HOST_PLAYER -> Destination.PlayContentDestination.PlayerDestination(
                detailLink,
                uri.getQueryParameter(PARAM_EPISODE_ID).orEmpty(),
                uri.getQueryParameter(PARAM_LIVE_KEY).orEmpty(),
                uri.getBooleanQueryParameter(PARAM_IS_TRAILER, false)
            )
            RedirectionPage.LIVE.value -> Destination.HomePageDestination.Builder()
                .forLivePageRedirection(uri.getQueryParameter(PARAM_LIVE_KEY))
            RedirectionPage.HBO_CORNER.value -> Destination.HomePageDestination.Builder()
                .forHBOPageRedirection(detailLink)
            RedirectionPage.CONTENT_DETAIL.value -> {
                // The page type (list, series, magazine, unitary) is only known once fetched
                val contentOutput = fetchContentDestinationUseCase.execute(
                    detailLink,
                    platforms,
                    appVersion,
                    uri.getQueryParameter(PARAM_SEASON_NUMBER),
                    uri.getQueryParameter(PARAM_EPISODE_ID),
                    uri.getBooleanQueryParameter(PARAM_AUTOPLAY, false)
                )
                if (contentOutput is Output.Success) contentOutput.result.destination
                else getDefaultDestinationUseCase.execute(platforms)
            }
            else -> getDefaultDestinationUseCase.execute(platforms)
        }
    }

    /**
     * The interstitial's content page, played at once when the interstitial asks for it
     */
    fun createDeeplinkUri(interstitial: Interstitial): Uri = Uri.Builder()
        .scheme(SCHEME)
        .authority(RedirectionPage.CONTENT_DETAIL.value)
        .appendQueryParameter(PARAM_DETAIL_LINK, interstitial.detailLink)
        .appendQueryParameter(PARAM_AUTOPLAY, interstitial.linkAutoPlay.toString())
        .build()

    fun createDeeplinkUri(playContentDestination: Destination.PlayContentDestination): Uri = Uri.Builder()
        .scheme(SCHEME)
        .authority(HOST_PLAYER)
        .appendQueryParameter(PARAM_DETAIL_LINK, playContentDestination.detailLink)
        .appendQueryParameter(PARAM_EPISODE_ID, playContentDestination.episodeId)
        .appendQueryParameter(PARAM_LIVE_KEY, playContentDestination.liveKey)
        .appendQueryParameter(PARAM_IS_TRAILER, playContentDestination.isTrailer.toString())
        .build()

    /**
     * Path and query of the deep link's detail link, to be appended to the API base URL of the
     * current environment
     */
    fun getApiUrl(uri: Uri): String {
        val detailLink = Uri.parse(uri.getQueryParameter(PARAM_DETAIL_LINK).orEmpty())
        return detailLink.encodedPath.orEmpty() + (detailLink.encodedQuery?.let { "?$it" } ?: "")
    }

    companion object {
        val SCHEME = Constants.OCS_AUTH_REDIRECT_URI.substringBefore(":")
        const val HOST_PLAYER = "player"
        const val PARAM_DETAIL_LINK = "detaillink"
        const val PARAM_SEASON_NUMBER = "seasonnumber"
        const val PARAM_EPISODE_ID = "episodeid"
        const val PARAM_LIVE_KEY = "livekey"
        const val PARAM_IS_TRAILER = "istrailer"
        const val PARAM_AUTOPLAY = "autoplay"
    }
}
