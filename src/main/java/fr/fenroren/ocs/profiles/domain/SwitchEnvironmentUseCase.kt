/*
 * Switches the app to another environment by running the steps in a fixed order: it releases the
 * player's web services, unloads the Koin remote module, disconnects the current session, stores
 * the new environment in shared preferences, and loads the remote module again. It ends by
 * returning a splash screen destination.
 */
package fr.fenroren.ocs.profiles.domain

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.auth.DisconnectUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.remote.di.remoteModule
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import kotlinx.coroutines.coroutineScope
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules

class SwitchEnvironmentUseCase(
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val disconnectUseCase: DisconnectUseCase
) {
    /**
     * Disconnect from the current user session, set the user environment and go to splashscreen destination
     */
    suspend fun execute(environment: Constants.Environment, ocsPlayerSupervisor: OcsPlayerSupervisor): Destination {
        // Player web services are released first, before the session is disconnected and the
        // environment changes.
        ocsPlayerSupervisor.releaseWebServices()
        return coroutineScope {
            // The remote module stays unloaded until the new environment is stored. Any of its
            // definitions resolved after this call are therefore created again, not reused from
            // before the switch.
            unloadKoinModules(remoteModule)
            disconnectUseCase.execute()
            sharedPrefsHelper.setEnvironment(environment)
            loadKoinModules(remoteModule)
            // Returning a new splash screen destination sends the caller back to start-up after
            // the switch.
            Destination.SplashScreenDestination()
        }
    }
}
