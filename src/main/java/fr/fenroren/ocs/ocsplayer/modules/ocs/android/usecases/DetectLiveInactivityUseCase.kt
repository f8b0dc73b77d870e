/*
 * Forwards a live inactivity notice to the supervisor's session listener, doing nothing when none
 * is set.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor

class DetectLiveInactivityUseCase {
    fun execute(ocsPlayerSupervisor: OcsPlayerSupervisor){
        ocsPlayerSupervisor.sessionListener?.onLiveInactivityDetected()
    }
}
