/*
 * Chooses the PlaybackManager implementation for the device. A TV gets the TV manager, built with
 * the context only; any other device gets the phone manager with the skip manager and skip UI
 * helper.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkipManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.SkipUIHelper

class PlaybackManagerFactory(
    private val context: Context,
    private val skipManager: SkipManager,
    private val skipUIHelper: SkipUIHelper
) {
    /**
     * Builds a new instance on every call; nothing is cached.
     */
    fun getPlaybackManager(appDataProvider: AppDataProvider): PlaybackManager =
        if (appDataProvider.provideIsTv()) {
            PlaybackManagerTvImpl(context)
        } else {
            PlaybackManagerPhoneImpl(context, skipManager, skipUIHelper)
        }
}
