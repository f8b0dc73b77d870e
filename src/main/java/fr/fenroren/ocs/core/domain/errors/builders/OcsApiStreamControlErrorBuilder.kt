/*
 * Maps a failed stream-control API call to an OcsError, using the HTTP status first and the
 * exception type only when the status falls outside 400..599. Three branches fetch message text
 * through GetMessageUseCase: 401/404, the other 4xx codes, and timeouts. The 5xx, DNS and
 * unmatched cases keep the default texts. Each clientMessage ends with the stream-control short
 * class, a branch number from 001 to 005 and the device code, while unmatched input uses the UNKN
 * class with 000.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class OcsApiStreamControlErrorBuilder(
    private val platforms: Platforms,
    private val errorCode: Int,
    private val exception: Exception?,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase
) : AbstractOcsErrorBuilder() {
    override suspend fun buildOcsError(): OcsError {
        return when {
            // This check must stay ahead of the 400..499 range, which also contains 401 and 404;
            // moved below it, these codes would get the timeout text and ERROR level instead.
            errorCode in listOf(401, 404) -> {
                // Both 401 and 404 are reported as simultaneous streaming and, unlike every other
                // branch of this builder, at WARNING level.
                val message = getMessageUseCase.execute(
                    MessageKey.PLAYER_SIMULTANEOUS_STREAMING,
                    defaultTitle,
                    defaultMessage
                )
                OcsError(
                    clientTitle = message.title,
                    clientMessage = "${message.body} ${ErrorClass.API_STRMCTRL.shortValue}-001-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.API_STRMCTRL.fullValue,
                    errorLevel = OcsError.ErrorLevel.WARNING.value,
                    errorName = "$errorCode"
                )
            }

            // Any other 4xx, for example 403 or 429, is shown with the PLAYER_TIMEOUT text at
            // ERROR level.
            errorCode in 400..499 -> {
                val message = getMessageUseCase.execute(
                    MessageKey.PLAYER_TIMEOUT,
                    defaultTitle,
                    defaultMessage
                )
                OcsError(
                    clientTitle = message.title,
                    clientMessage = "${message.body} ${ErrorClass.API_STRMCTRL.shortValue}-002-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.API_STRMCTRL.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "$errorCode"
                )
            }

            // Server errors need no message lookup and keep the defaults, with branch number 003.
            errorCode in 500..599 -> OcsError(
                clientTitle = defaultTitle,
                clientMessage = "$defaultMessage ${ErrorClass.API_STRMCTRL.shortValue}-003-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.API_STRMCTRL.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "$errorCode"
            )

            // Reached only when errorCode is not in 400..599. A null exception passes neither type
            // check and ends in the else branch with an errorName such as "unknown error::0".
            exception is SocketTimeoutException -> {
                // Uses the same timeout text key as the RMO builder, but here the branch is tagged
                // 004 because 002 already belongs to the other 4xx codes.
                val message = getMessageUseCase.execute(
                    MessageKey.NETWORK_API_TIMEOUT,
                    defaultTitle,
                    defaultMessage
                )
                OcsError(
                    clientTitle = message.title,
                    clientMessage = "${message.body} ${ErrorClass.API_STRMCTRL.shortValue}-004-${
                        getDeviceCode(
                            platforms
                        )
                    }",
                    errorClass = ErrorClass.API_STRMCTRL.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "timeout"
                )
            }

            exception is UnknownHostException -> {
                OcsError(
                    clientTitle = defaultTitle,
                    clientMessage = "$defaultMessage ${ErrorClass.API_STRMCTRL.shortValue}-005-${
                        getDeviceCode(
                            platforms
                        )
                    }",
                    errorClass = ErrorClass.API_STRMCTRL.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "dnserror"
                )
            }

            else -> OcsError(
                clientTitle = defaultTitle,
                clientMessage = "$defaultMessage ${ErrorClass.UNKN.shortValue}-000-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.UNKN.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "unknown error::$errorCode"
            )
        }
    }
}
