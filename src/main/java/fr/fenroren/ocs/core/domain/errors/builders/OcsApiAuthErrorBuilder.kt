/*
 * Turns the outcome of an authentication API call into an OcsError by taking the first matching
 * case, checking the error code before the exception type. Every case reports ERROR level.
 * Recognised cases carry the API_AUTH class, and only the fallback carries UNKN. Except for codes
 * 1 to 6, the message gets a suffix made of the class short value, a three-digit case number and
 * the device code for the platform. Only the timeout case asks GetMessageUseCase for its wording.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class OcsApiAuthErrorBuilder(
    private val platforms: Platforms,
    private val errorCode: Int,
    private val exception: Exception?,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase
) : AbstractOcsErrorBuilder() {

    /**
     * Checks run top to bottom, so a code in 1..6, 400..499 or 500..599 wins over the exception: a
     * SocketTimeoutException recorded with code 503 gives case 002, not 003.
     */
    override suspend fun buildOcsError(): OcsError {
        return when {
            // Authentication failure codes reported by the API itself
            errorCode in listOf(1, 2, 3, 4, 5, 6) -> {
                // These cases keep the default message with no suffix and put the code in the last
                // field, so code 3 gives app_authentication_ko::3.
                OcsError(
                    defaultTitle, defaultMessage,
                    OcsError.ErrorLevel.ERROR.value,
                    ErrorClass.API_AUTH.fullValue,
                    "app_authentication_ko::$errorCode"
                )
            }
            errorCode in 400..499 -> {
                OcsError(
                    defaultTitle,
                    "$defaultMessage ${ErrorClass.API_AUTH.shortValue}" +
                        "-001-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_AUTH.fullValue, "$errorCode"
                )
            }
            errorCode in 500..599 -> {
                OcsError(
                    defaultTitle,
                    "$defaultMessage ${ErrorClass.API_AUTH.shortValue}" +
                        "-002-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_AUTH.fullValue, "$errorCode"
                )
            }
            exception is SocketTimeoutException -> {
                val message = getMessageUseCase.execute(
                    MessageKey.NETWORK_API_TIMEOUT, defaultTitle, defaultMessage
                )
                OcsError(
                    message.title, "${message.body} ${ErrorClass.API_AUTH.shortValue}" +
                        "-003-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_AUTH.fullValue, "timeout"
                )
            }
            exception is UnknownHostException -> {
                OcsError(
                    defaultTitle, "$defaultMessage ${ErrorClass.API_AUTH.shortValue}" +
                        "-004-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_AUTH.fullValue, "dnserror"
                )
            }
            else -> {
                // Reached for code 0, or for any code outside the ranges above, when there is no
                // timeout or DNS exception; code 0 gives unknown error::0.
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
