/*
 * Fetches the OCS server URLs from API Play. It reuses the access token cached in
 * AccessTokenHolder when there is one, and otherwise gets a fresh token through
 * AccessTokenRequest. Each Play call is built by a use case from PlayUrlsUseCaseFactory, run
 * against the ApiService from ServicesFactory, and wrapped by safeApiCall into an Output. When API
 * Play rejects a cached token as expired, the cache is cleared and the lookup restarts once
 * through the fresh-token path.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import com.google.gson.Gson

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.AccessTokenDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.ApiPlayErrorDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases.PlayUrlsUseCaseFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.AccessTokenHolder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser

class PlayUrlsRequest(
    private val apiPlayErrorDtoParser: ApiPlayErrorDtoParser,
    private val accessTokenHolder: AccessTokenHolder,
    private val accessTokenRequest: AccessTokenRequest,
    private val playUrlsUseCaseFactory: PlayUrlsUseCaseFactory,
    private val servicesFactory: ServicesFactory
) :
    BaseRequest() {
    /**
     * Perform a call to API Play and get back the urls of OCS servers to use
     */
    suspend fun getPlayUrls(
        appData: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        params: PlayUrlsRequestParams
    ): Output<PlayUrlsDto> {
        // A non-Error result is returned at once. An Error is logged and its body is parsed.
        // Unless the body carries the expired-token code, the outer return hands back that same
        // Error unchanged.
        accessTokenHolder.accessToken?.let { token ->
            return callPlayApi(appData, ocsAppProvider, token, params).also { out ->
                if (out !is Output.Error) return out
                // If error
                Logger.e(
                    ConstantsOcs.LOG_TAG,
                    "PlayUrlsRequest :: getPlayUrls :: Api Play :: " +
                            "${out.errorCode} - ${out.errorResponse}"
                )
                apiPlayErrorDtoParser.parse(out.errorResponse, Gson()).also {
                    // If ApiPlay error code for expired accessToken -> accessToken will be regenerated
                    if (it.body.code == ApiPlayErrorDto.ErrorCode.ERROR_ACCESS_TOKEN_EXPIRED.code) {
                        // Clearing the cache sends the recursive call into the fresh-token branch,
                        // which never recurses, so the retry happens at most once.
                        accessTokenHolder.accessToken = null
                        return getPlayUrls(appData, ocsAppProvider, params)
                    }
                }
            }
        } ?: run {
            val output = accessTokenRequest.getAccessToken(appData, ocsAppProvider)
            if (output is Output.Error) {
                Logger.e(
                    ConstantsOcs.LOG_TAG,
                    "PlayUrlsRequest :: getPlayUrls :: accessToken :: " +
                            "${output.errorCode} - ${output.errorResponse}"
                )
                return output
            }

            // If the output is neither an Error nor a Success of AccessTokenDto, the Play call
            // still runs, with a null token.
            val accessTokenDto = (output as? Output.Success<AccessTokenDto>)?.result
            return callPlayApi(appData, ocsAppProvider, accessTokenDto?.accessToken, params)
        }
    }

    /**
     * Perform a call to API Play
     */
    private suspend fun callPlayApi(
        appData: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        accessToken: String?,
        params: PlayUrlsRequestParams
    ): Output<PlayUrlsDto> {
        // The ApiService is looked up from the given provider on every call rather than kept in a
        // field.
        val apiService = servicesFactory.getApiService(ocsAppProvider)
        val call = playUrlsUseCaseFactory.getUseCase(
            appData,
            accessToken,
            params,
            getUserAgent()
        ).getCall(apiService, ::urlEncode)
        return safeApiCall(call)
    }
}
