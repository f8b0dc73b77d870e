/*
 * Contract for two live playback timers. One fires after a period of user inactivity and can be
 * reset or removed. The other refreshes the channel when the current program ends. Each start call
 * takes the providers, supervisor and view it needs.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.live

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView

interface LiveChannelManager {
    fun startCheckInactivityTask(
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    )
    fun resetCheckInactivityTask()
    fun removeCheckInactivityTask()
    fun startUpdateChannelTask(
        liveContent: LiveOcsPlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        ocsPlayerView: OcsPlayerView,
    )
    fun removeUpdateChannelTask()
}
