/*
 * Wraps the service lookup and release of OcsApi in an instance, so requests such as
 * PlayUrlsRequest receive their ApiService as a constructor dependency.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.ApiService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.OcsApi

class ServicesFactory {
    /**
     * Get the apiService
     */
    fun getApiService(ocsAppProvider: OcsAppProvider): ApiService =
        OcsApi.getApiService(ocsAppProvider)

    fun release() = OcsApi.release()
}
