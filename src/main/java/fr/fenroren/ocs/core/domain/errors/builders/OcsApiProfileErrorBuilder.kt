/*
 * Builds the OcsError for a failed profile API call with the same decision order as the other API
 * builders: status ranges come before the exception type, and the first match wins. Matched cases
 * use the API_PROFILE class and put a case number from 001 to 004 in a message suffix with the
 * platform's device code. Unmatched input becomes UNKN with case 000. All results carry ERROR
 * level.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class OcsApiProfileErrorBuilder(
    private val platforms: Platforms,
    private val errorCode: Int,
    private val exception: Exception?,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase
) : AbstractOcsErrorBuilder() {

    /**
     * Because the status ranges are tested first, a non-null exception is only looked at when
     * errorCode lies outside 400..599; for example, a timeout recorded with code 0 reaches case
     * 003.
     */
    override suspend fun buildOcsError(): OcsError {
        return when {
            errorCode in 400..499 -> {
                OcsError(
                    defaultTitle, "$defaultMessage ${ErrorClass.API_PROFILE.shortValue}" +
                        "-001-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value,
                    ErrorClass.API_PROFILE.fullValue, "$errorCode"
                )
            }
            // Server-side failures get case 002, and the last field keeps the raw status, such as
            // 502.
            errorCode in 500..599 -> {
                OcsError(
                    defaultTitle,
                    "$defaultMessage ${ErrorClass.API_PROFILE.shortValue}" +
                        "-002-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_PROFILE.fullValue,
                    "$errorCode"
                )
            }
            exception is SocketTimeoutException -> {
                val message = getMessageUseCase.execute(
                    MessageKey.NETWORK_API_TIMEOUT, defaultTitle, defaultMessage
                )
                OcsError(
                    message.title, "${message.body} ${ErrorClass.API_PROFILE.shortValue}" +
                        "-003-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_PROFILE.fullValue, "timeout"
                )
            }
            // DNS resolution failures carry dnserror instead of a status code, which sets them
            // apart from the timeout case.
            exception is UnknownHostException -> {
                OcsError(
                    defaultTitle,
                    "$defaultMessage ${ErrorClass.API_PROFILE.shortValue}" +
                        "-004-${getDeviceCode(platforms)}",
                    OcsError.ErrorLevel.ERROR.value, ErrorClass.API_PROFILE.fullValue, "dnserror"
                )
            }
            else -> {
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
