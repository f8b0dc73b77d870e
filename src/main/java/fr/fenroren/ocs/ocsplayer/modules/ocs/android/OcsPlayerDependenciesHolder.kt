/*
 * Declares what playback code in this module can obtain from a single container. It covers use
 * cases that talk to the play API for local and cast playback, preparing streams and releasing web
 * services, plus a factory for playback managers and several long-lived managers. The download
 * holder reads apiPlayUseCase from an implementation of this interface to build its
 * prepare-for-download use case.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.live.LiveChannelManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback.PlaybackManagerFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.position.PositionManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.preshow.PreshowManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.simultaneous.SimultaneousManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.subtitle.SubtitleManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ApiPlayCastUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ApiPlayUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.PrepareMediaForStreamingUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ReleaseWebServicesUseCase

import kotlinx.coroutines.CoroutineScope

/**
 * OcsPlayer dependencies holder.
 * Serve as a package level dependency injection container.
 */
interface OcsPlayerDependenciesHolder {
    val apiPlayUseCase: ApiPlayUseCase
    val apiPlayCastUseCase: ApiPlayCastUseCase
    val prepareMediaForStreamingUseCase: PrepareMediaForStreamingUseCase
    val releaseWebServicesUseCase: ReleaseWebServicesUseCase

    val playbackManagerFactory: PlaybackManagerFactory

    val simultaneousManager: SimultaneousManager
    val liveChannelManager: LiveChannelManager

    val preshowManager: PreshowManager

    val positionManager: PositionManager

    val subtitleManager: SubtitleManager

    /**
     * Two separate scopes are exposed: one for main-thread work and one for IO work, so callers
     * choose where launched coroutines run.
     */
    val mainScope: CoroutineScope
    val ioScope: CoroutineScope
}
