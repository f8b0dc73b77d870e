/*
 * Session callbacks from the player to the host: playback start and finish, skip buttons and skip
 * events, and live inactivity. The host also answers a live content request asynchronously through
 * the observable it is given.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentEnums
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent

interface SessionListener {
    enum class SkipAction {
        SKIP_ZONE,
        NEXT_EPISODE,
        NEXT_SEASON,
        STOP;
    }

    enum class SkipEvent {
        SLEEPING,
        AUTO,
        START_CREDITS,
        END_CREDITS;
    }

    fun onStart(playingContent: PlayerContent)
    fun onFinish()
    fun onSkipClicked(action: SkipAction)
    fun onSkipEvent(event: SkipEvent)
    fun onLiveInactivityDetected()
    fun getLiveContent(liveKeys: ContentEnums.LiveKeys, observer: ValueObservable<LiveOcsPlayerContent?>)
}
