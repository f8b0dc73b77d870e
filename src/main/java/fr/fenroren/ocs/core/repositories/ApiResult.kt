/*
 * Wraps an API outcome: Success holds the value with mutable duration and headers, while Error
 * reuses Output.Error details.
 */
package fr.fenroren.ocs.core.repositories

import okhttp3.Headers

sealed class ApiResult<out T> {

    data class Success<out T>(
        val result: T,
        var durationRequestMillis: Long = 0,
        var headers: Headers? = null
    ) : ApiResult<T>()

    data class Error(
        val outputError: Output.Error
    ) : ApiResult<Nothing>()
}
