/*
 * Gives request classes a common wrapper that turns a Retrofit call into an Output. The Output is
 * either a success carrying the body with its request duration and headers, or an error with the
 * HTTP code and error body. Subclasses also get URL encoding and a fixed user agent.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.AbstractApiResultDto
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import retrofit2.Response

abstract class BaseRequest {
    /**
     * Set at the start of each safeApiCall and read after the response arrives to fill
     * durationRequestMillis.
     */
    private var timeMillis: Long = 0

    suspend fun <T : AbstractApiResultDto> safeApiCall(call: suspend () -> Response<T>): Output<T> {
        return try {
            timeMillis = System.currentTimeMillis()
            val response: Response<T> = call.invoke()
            if (response.isSuccessful) {
                val result = response.body()
                result?.durationRequestMillis = (System.currentTimeMillis() - timeMillis)
                result?.headers = response.headers()
                Output.Success(result)
            } else {
                // A missing error body is reported as an empty message.
                Output.Error(response.code(), response.errorBody()?.string() ?: "")
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown rather than turned into an Output, so coroutine
            // cancellation still propagates to the caller.
            throw exception
        } catch (exception: Exception) {
            // Any other thrown exception is reported as code 500, so a 500 may come from the client
            // rather than from the server.
            Output.Error(
                errorCode = 500,
                errorResponse = exception.message ?: ConstantsOcs.LOG_ERROR_EMPTY_MESSAGE,
                exception = exception
            )
        }
    }

    fun urlEncode(id: String): String {
        return try {
            URLEncoder.encode(id, "UTF-8")
        } catch (exception: Exception) {
            // If encoding throws, the raw id is returned unchanged.
            id
        }
    }

    protected fun getUserAgent(): String {
        return "OCS/1.1.14 (OCSPlayer)"
    }
}
