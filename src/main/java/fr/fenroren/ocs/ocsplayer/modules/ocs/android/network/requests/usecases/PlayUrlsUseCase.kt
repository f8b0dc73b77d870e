/*
 * Base class for the play-URLs request variants. It holds the token, user agent, request
 * parameters, app data provider and request helper as protected properties. Each subclass reads
 * these in its getCall to build one ApiService call.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.ApiService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

import retrofit2.Response

/**
 * Abstract class for the various PlayUrlsUseCase classes.
 * Specific calls are to be made in respective getCall functions
 */
abstract class PlayUrlsUseCase(
    protected val appDataProvider: AppDataProvider,
    protected val accessToken: String?,
    protected val playUrlsRequestParams: PlayUrlsRequestParams,
    protected val userAgent: String,
    protected val requestHelper: RequestHelper
) {
    /**
     * Implementations return a suspend lambda that performs the request when invoked. The caller
     * supplies urlEncode, and each implementation applies it to the values it chooses.
     */
    abstract suspend fun getCall(
        apiService: ApiService,
        urlEncode: (String) -> String
    ): suspend () -> Response<PlayUrlsDto>
}
