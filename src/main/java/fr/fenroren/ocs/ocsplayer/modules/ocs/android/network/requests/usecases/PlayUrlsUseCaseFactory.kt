/*
 * Chooses which play-URL request variant to build from the two optional fields of the request
 * parameters. The caller's app data, token, parameters and user agent, plus the shared request
 * helper, go to each variant unchanged.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

class PlayUrlsUseCaseFactory (private val requestHelper: RequestHelper) {
    fun getUseCase(
        appDataProvider: AppDataProvider,
        accessToken: String?,
        playUrlsRequestParams: PlayUrlsRequestParams,
        userAgent: String
    ): PlayUrlsUseCase {
        // The combined check must come first, because if both deviceName and deviceIdToReplace are
        // set, either single-field branch below would also match. For example, deviceName set with
        // deviceIdToReplace null falls to the second branch.
        return if (playUrlsRequestParams.deviceName != null && playUrlsRequestParams.deviceIdToReplace != null) {
            PlayUrlsDeviceNameAndReplacementUseCase(
                appDataProvider, accessToken, playUrlsRequestParams,
                userAgent, requestHelper
            )
        } else if (playUrlsRequestParams.deviceName != null) {
            PlayUrlsDeviceNameUseCase(
                appDataProvider, accessToken,
                playUrlsRequestParams, userAgent, requestHelper
            )
        } else if (playUrlsRequestParams.deviceIdToReplace != null) {
            PlayUrlsDeviceReplacementUseCase(
                appDataProvider, accessToken,
                playUrlsRequestParams, userAgent, requestHelper
            )
        } else {
            PlayUrlsDeviceDefaultUseCase(
                appDataProvider, accessToken,
                playUrlsRequestParams, userAgent, requestHelper
            )
        }
    }
}
