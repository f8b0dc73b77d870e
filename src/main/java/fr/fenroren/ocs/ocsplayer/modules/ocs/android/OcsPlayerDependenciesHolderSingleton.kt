/*
 * Builds and holds one graph of network requests, use cases and managers for the player, on top of
 * the shared player and download dependency holders that it fetches from their own singletons.
 * Property initializers run top to bottom, so each helper is created before the requests and use
 * cases that take it, and the public managers are built last from those private pieces. Several
 * objects share one services factory and one access token holder, so a token cleared or a service
 * released through one is seen by all. The companion caches a single instance until `release`
 * drops it.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.PlayerDependenciesHolder
import fr.fenroren.ocs.ocsplayer.core.PlayerDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolder
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.live.LiveChannelManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.live.LiveChannelManagerImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback.PlaybackManagerFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.position.PositionManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.position.PositionManagerImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.preshow.PreshowManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.preshow.PreshowManagerImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.simultaneous.SimultaneousManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.simultaneous.SimultaneousManagerImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkipManagerImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.subtitle.SubtitleManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.subtitle.SubtitleManagerImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.AccessTokenRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.BookmarkRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.CheckStreamingRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.PlayUrlsRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.ServicesFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases.PlayUrlsUseCaseFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.AccessTokenHolder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ImageLoaderTool
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.SkipUIHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ApiPlayCastUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ApiPlayUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CheckSimultaneousUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.DetectLiveInactivityUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.PrepareMediaForStreamingUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ReleaseWebServicesUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ReplaceLiveContentUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.SavePositionInLocaleUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.SavePositionInRemoteUseCase

import kotlinx.coroutines.CoroutineScope

/**
 * The constructor is private, so instances come only from `getInstance` in the companion.
 */
class OcsPlayerDependenciesHolderSingleton private constructor(context: Context) :
    OcsPlayerDependenciesHolder {
    /**
     * The device manager, Youbora manager and coroutine scopes used below all come from this
     * shared holder rather than being created here.
     */
    private val playerDependenciesHolder: PlayerDependenciesHolder =
        PlayerDependenciesHolderSingleton.getInstance(context)
    private val downloadDependenciesHolder: DownloadDependenciesHolder =
        DownloadDependenciesHolderSingleton.getInstance(context)
    /**
     * This one factory is passed to the token, bookmark, streaming-check and play-URL requests and
     * to `ReleaseWebServicesUseCase`, so all of them work on the same services.
     */
    private val servicesFactory = ServicesFactory()
    private val requestHelper = RequestHelper(playerDependenciesHolder.deviceManager)
    /**
     * The same token holder goes to `accessTokenRequest`, `playUrlsRequest` and
     * `releaseWebServicesUseCase`; `releaseAccessToken` clears it for all three at once.
     */
    private val accessTokenHolder = AccessTokenHolder()
    private val accessTokenRequest = AccessTokenRequest(accessTokenHolder, servicesFactory, requestHelper)
    private val bookmarkRequest = BookmarkRequest(servicesFactory, requestHelper)
    private val checkStreamingRequest = CheckStreamingRequest(servicesFactory, requestHelper)
    private val playUrlsUseCaseFactory = PlayUrlsUseCaseFactory(requestHelper)

    private val apiPlayErrorDtoParser = ApiPlayErrorDtoParser()
    /**
     * Kotlin forbids forward references between these initializers, so every argument here must be
     * declared above this line.
     */
    private val playUrlsRequest =
        PlayUrlsRequest(apiPlayErrorDtoParser, accessTokenHolder, accessTokenRequest, playUrlsUseCaseFactory, servicesFactory)
    private val skipUIHelper = SkipUIHelper()
    private val imageLoaderTool = ImageLoaderTool(context)
    /**
     * `prepareMediaForStreamingUseCase` below takes this instance, so it must stay declared before
     * it.
     */
    override val apiPlayUseCase: ApiPlayUseCase =
        ApiPlayUseCase(playerDependenciesHolder.deviceManager, playUrlsRequest)
    override val apiPlayCastUseCase: ApiPlayCastUseCase = ApiPlayCastUseCase(playUrlsRequest)
    /**
     * Combines the download module's media provider with the API play use case.
     */
    override val prepareMediaForStreamingUseCase: PrepareMediaForStreamingUseCase =
        PrepareMediaForStreamingUseCase(
            downloadDependenciesHolder.downloadMediaProviderUseCase,
            apiPlayUseCase
        )

    private val detectLiveInactivityUseCase = DetectLiveInactivityUseCase()
    private val replaceLiveContentUseCase =
        ReplaceLiveContentUseCase(playerDependenciesHolder.youboraManager)
    private val savePositionInLocaleUseCase = SavePositionInLocaleUseCase()
    private val savePositionInRemoteUseCase = SavePositionInRemoteUseCase(bookmarkRequest)

    private val checkSimultaneousUseCase = CheckSimultaneousUseCase(checkStreamingRequest)
    /**
     * Exposed so callers can release web services using the same factory and token holder as the
     * requests.
     */
    override val releaseWebServicesUseCase = ReleaseWebServicesUseCase(servicesFactory, accessTokenHolder)

    override val preshowManager = PreshowManagerImpl(
        imageLoaderTool = imageLoaderTool,
    )

    private val skipManager = SkipManagerImpl(context)

    override val subtitleManager = SubtitleManagerImpl()

    override val liveChannelManager = LiveChannelManagerImpl(
        detectLiveInactivityUseCase = detectLiveInactivityUseCase,
        replaceLiveContentUseCase = replaceLiveContentUseCase
    )

    override val positionManager = PositionManagerImpl(
        savePositionInLocaleUseCase = savePositionInLocaleUseCase,
        savePositionInRemoteUseCase = savePositionInRemoteUseCase
    )

    override val simultaneousManager = SimultaneousManagerImpl(
        checkSimultaneousUseCase = checkSimultaneousUseCase
    )

    /**
     * The skip manager and skip UI helper stay private and reach callers only through the playback
     * managers this factory creates.
     */
    override val playbackManagerFactory: PlaybackManagerFactory = PlaybackManagerFactory(
        context = context,
        skipManager = skipManager,
        skipUIHelper = skipUIHelper

    )

    /**
     * A getter rather than a stored value, so each read returns whatever scope the player holder
     * has at that moment.
     */
    override val mainScope: CoroutineScope get() = playerDependenciesHolder.mainScope

    override val ioScope: CoroutineScope get() = playerDependenciesHolder.ioScope

    /**
     * Releases only the shared player holder singleton; this object's own fields are not reset
     * here.
     */
    fun release() {
        PlayerDependenciesHolderSingleton.release()
    }

    /**
     * Setting the token to null affects every request that was given `accessTokenHolder`.
     */
    fun releaseAccessToken() {
        accessTokenHolder.accessToken = null
    }

    companion object {
        /**
         * Typed as the interface, so the companion methods safe-cast it back to this class before
         * calling its members.
         */
        private var instance: OcsPlayerDependenciesHolder? = null

        /**
         * Only the first call's context is used: after `getInstance(a)`, a later `getInstance(b)`
         * returns the object built with `a` until `release` clears the cache.
         */
        fun getInstance(context: Context): OcsPlayerDependenciesHolder {
            return instance ?: OcsPlayerDependenciesHolderSingleton(context).also {
                instance = it
            }
        }

        /**
         * When nothing is cached, the safe cast yields null and this does nothing.
         */
        fun release() {
            (instance as? OcsPlayerDependenciesHolderSingleton)?.run {
                // Inside `run` the receiver's member is resolved first, so this calls the instance
                // `release` and does not recurse into the companion one.
                release()
                // Clearing the cache makes the next `getInstance` build a fresh graph.
                instance = null
            }
        }

        /**
         * Leaves the cached instance in place and clears only its access token, so the other
         * dependencies stay usable.
         */
        fun releaseAccessToken() {
            (instance as? OcsPlayerDependenciesHolderSingleton)?.run {
                releaseAccessToken()
            }
        }
    }
}
