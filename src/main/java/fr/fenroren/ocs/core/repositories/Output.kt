/*
 * Models an outcome as Success, with value, mutable duration and headers, or Error, with code,
 * response text and optional exception.
 */
package fr.fenroren.ocs.core.repositories

import okhttp3.Headers

sealed class Output<out T> {

    data class Error(
        val errorCode: Int,
        val errorResponse: String,
        val exception: Exception?
    ) : Output<Nothing>() {
        /**
         * Joins all three fields on one pipe-separated line.
         */
        override fun toString(): String =
            "code: $errorCode | response: $errorResponse | exception: $exception"
    }

    data class Success<out T>(
        val result: T,
        var durationRequestMillis: Long = 0,
        var headers: Headers? = null
    ) : Output<T>()
}
