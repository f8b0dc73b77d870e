/*
 * Builds a TrackListener that saves the user's track choices. Each audio or text track change
 * launches a coroutine in the given scope, which passes the track's three-letter code to the
 * matching language use case.
 */
package fr.fenroren.ocs.player.domain

import fr.fenroren.ocs.core.domain.profiles.SetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.SetTextLanguageUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.interfaces.TrackListener
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreateTrackListenerUseCase(
    private val setAudioLanguageUseCase: SetAudioLanguageUseCase,
    private val setTextLanguageUseCase: SetTextLanguageUseCase
) {
    fun execute(platforms: Platforms, ioCoroutineScope: CoroutineScope): TrackListener {
        return object : TrackListener {
            override fun onAudioTrackChanged(newAudioTrack: Track) {
                // The callback returns at once and the save runs in the caller's scope, so
                // cancelling that scope also cancels any saves still pending.
                ioCoroutineScope.launch {
                    setAudioLanguageUseCase.execute(platforms, "2.4.6", newAudioTrack.code3Letters)
                }
            }

            override fun onTextTrackChanged(newTextTrack: Track) {
                ioCoroutineScope.launch {
                    // Unlike the audio path, the text setting takes only the language code, with
                    // no platform or fixed string.
                    setTextLanguageUseCase.execute(newTextTrack.code3Letters)
                }
            }
        }
    }
}
