package fr.fenroren.ocs.core.repositories

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/**
 * One network call of a repository: the call, then the storage of its body, then the result read
 * back from the local store or converted from the body. execute() wraps the outcome in an Output.
 */
abstract class AbstractNetworkTask<DTO, MODEL> {

    protected abstract suspend fun createCallAsync(): Response<out DTO?>?

    protected abstract suspend fun transformResponse(response: DTO): MODEL

    protected abstract suspend fun saveApiResults(item: DTO)

    protected abstract suspend fun loadFromLocale(): MODEL?

    protected abstract fun shouldLoadFromLocale(): Boolean

    protected fun getUserAgent(): String = System.getProperty("http.agent") ?: "Android"

    protected val userAgent: String
        @JvmName("userAgentValue") get() = getUserAgent()

    protected fun getPlatformId(requestHelper: RequestHelper, platforms: Platforms, appVersion: String): String =
        requestHelper.getPlatformIdValue(platforms == Platforms.ANDROID_TV, appVersion)

    @JvmName("getPlatformIdOf")
    protected fun RequestHelper.getPlatformId(platforms: Platforms, appVersion: String): String =
        getPlatformId(this, platforms, appVersion)

    /**
     * Non-2xx gives the HTTP code and the error body. A thrown call or conversion gives
     * HTTP_ERROR_CODE_EXCEPTION, a missing response or body HTTP_ERROR_CODE_DTO_NULL, a failing
     * save or local read HTTP_ERROR_CODE_DATABASE, and a null local read HTTP_ERROR_CODE_ENTITY_NULL.
     */
    suspend fun execute(): Output<MODEL> {
        var inLocaleStep = false
        return try {
            val startMillis = System.currentTimeMillis()
            val response = createCallAsync()
                ?: return Output.Error(Constants.HTTP_ERROR_CODE_DTO_NULL, "", NullPointerException("response is null"))
            val durationMillis = System.currentTimeMillis() - startMillis
            if (!response.isSuccessful) {
                return Output.Error(response.code(), response.errorBody()?.string() ?: "", null)
            }
            val body = response.body()
                ?: return Output.Error(Constants.HTTP_ERROR_CODE_DTO_NULL, "", NullPointerException("body is null"))
            inLocaleStep = true
            saveApiResults(body)
            val result = if (shouldLoadFromLocale()) {
                loadFromLocale() ?: return Output.Error(
                    Constants.HTTP_ERROR_CODE_ENTITY_NULL, "", NullPointerException("loadFromLocale returns null")
                )
            } else {
                inLocaleStep = false
                transformResponse(body)
            }
            Output.Success(result, durationMillis, response.headers())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            val code = if (inLocaleStep) Constants.HTTP_ERROR_CODE_DATABASE else Constants.HTTP_ERROR_CODE_EXCEPTION
            Output.Error(code, exception.message ?: "", exception)
        }
    }
}
