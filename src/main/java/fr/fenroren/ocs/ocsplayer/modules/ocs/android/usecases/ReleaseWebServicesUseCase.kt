/*
 * Releases the services held by the factory, then clears the stored access token; both steps run
 * on every call, with no checks.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.ServicesFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.AccessTokenHolder

class ReleaseWebServicesUseCase(
    private val servicesFactory: ServicesFactory,
    private val accessTokenHolder: AccessTokenHolder,
) {
    fun execute() {
        servicesFactory.release()
        accessTokenHolder.accessToken = null
    }
}
