/*
 * Builds the SessionListener the player uses for live playback. Finish and live-inactivity
 * callbacks close the screen by setting finishActivityLiveData to true, and start and skip
 * callbacks do nothing. A live content request launches on the IO scope and fetches the live page.
 * It then picks the entry whose key equals the liveKey given to execute, converts it to a
 * LiveOcsPlayerContent and publishes it to the caller's observable.
 */
package fr.fenroren.ocs.player.domain

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.player.converters.LiveOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.screens.contents.FetchLivePageUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.SessionListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentEnums
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreateSessionListenerUseCase(
    private val logger: Logger,
    private val fetchLivePageUseCase: FetchLivePageUseCase,
    private val liveOcsPlayerContentConverter: LiveOcsPlayerContentConverter
) {
    private val LOG_TAG = CreateSessionListenerUseCase::class.java.name

    /**
     * The platforms, scope, holder and key are captured by the returned listener and reused on
     * every callback.
     */
    fun execute(
        platforms: Platforms,
        ioCoroutineScope: CoroutineScope,
        uiLiveDataHolder: UiLiveDataHolder,
        liveKey: String,
    ): SessionListener = object : SessionListener {
        override fun onStart(playingContent: PlayerContent) {}

        override fun onSkipClicked(action: SessionListener.SkipAction) {}

        override fun onFinish() {
            uiLiveDataHolder.finishActivityLiveData.value = true
        }

        override fun onSkipEvent(event: SessionListener.SkipEvent) {}

        // Inactivity ends the session the same way onFinish does, by posting true to the same
        // LiveData.
        override fun onLiveInactivityDetected() {
            uiLiveDataHolder.finishActivityLiveData.value = true
        }

        override fun getLiveContent(
            liveKeys: ContentEnums.LiveKeys,
            observer: ValueObservable<LiveOcsPlayerContent?>,
        ) {
            ioCoroutineScope.launch {
                // The observer is written only when a match is found; on a failed fetch or a
                // missing key it keeps its previous value and gets no new value.
                getLiveOcsPlayerContent(platforms, liveKey)?.let {
                    observer.value = it
                }
            }
        }
    }

    /**
     * Returns null for any non-Success Output or when no live entry has the requested key; if
     * several entries share the key, find takes the first.
     */
    private suspend fun getLiveOcsPlayerContent(
        platforms: Platforms,
        liveKey: String
    ): LiveOcsPlayerContent? {
        logger.d(LOG_TAG, "getLiveOcsPlayerContent")
        val liveResult = fetchLivePageUseCase.execute(
            platforms = platforms,
            appVersion = "2.4.6"
        )
        return when (liveResult) {
            is Output.Success -> {
                liveResult.result.contents.find {
                    it.key == liveKey
                }?.let { liveContent ->
                    // Converts a Live content into a Ocs Player content
                    liveOcsPlayerContentConverter.convertToPlayerContent(liveContent)
                }
            }
            else -> null
        }
    }
}
