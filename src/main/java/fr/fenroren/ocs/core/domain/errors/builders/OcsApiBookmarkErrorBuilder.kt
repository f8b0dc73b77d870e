/*
 * Maps a failed bookmark API call to an OcsError by testing the HTTP status ranges first and the
 * exception type second, taking the first match. Client errors, server errors, timeouts and
 * unresolved hosts get the API_BOOKMARK class and case numbers 001 to 004 in the message suffix,
 * next to the class short value and the platform's device code. Anything else falls back to UNKN
 * with case 000.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class OcsApiBookmarkErrorBuilder(
    private val platforms: Platforms,
    private val errorCode: Int,
    private val exception: Exception?,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase
) : AbstractOcsErrorBuilder() {

    override suspend fun buildOcsError(): OcsError {
        return when {
            // A 404 yields the default message plus the API_BOOKMARK short value, -001- and the
            // device code, and 404 as the last field.
            errorCode in 400..499 -> {
                OcsError(
                    defaultTitle, "$defaultMessage ${ErrorClass.API_BOOKMARK.shortValue}" +
                        "-001-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_BOOKMARK.fullValue,
                    "$errorCode"
                )
            }
            errorCode in 500..599 -> {
                OcsError(
                    defaultTitle, "$defaultMessage ${ErrorClass.API_BOOKMARK.shortValue}" +
                        "-002-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_BOOKMARK.fullValue,
                    "$errorCode"
                )
            }
            // Only this case fetches its wording through GetMessageUseCase for the timeout key,
            // handing over the defaults, and it uses the returned title and body instead of the
            // defaults.
            exception is SocketTimeoutException -> {
                val message = getMessageUseCase.execute(
                    MessageKey.NETWORK_API_TIMEOUT, defaultTitle, defaultMessage
                )
                OcsError(
                    message.title, "${message.body} ${ErrorClass.API_BOOKMARK.shortValue}" +
                        "-003-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_BOOKMARK.fullValue, "timeout"
                )
            }
            exception is UnknownHostException -> {
                OcsError(
                    defaultTitle,
                    "$defaultMessage ${ErrorClass.API_BOOKMARK.shortValue}" +
                        "-004-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_BOOKMARK.fullValue, "dnserror"
                )
            }
            else -> {
                // Unlike the auth builder, small codes get no special case here, so code 3 with no
                // matching exception ends here as unknown error::3.
                OcsError(
                    defaultTitle, "$defaultMessage ${ErrorClass.UNKN.shortValue}" +
                        "-000-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value,
                    ErrorClass.UNKN.fullValue, "unknown error::$errorCode"
                )
            }
        }
    }
}
