/*
 * Maps a failed RMO API call to an OcsError by checking its HTTP status first and its exception
 * type second. Only the timeout branch asks GetMessageUseCase for text; the other branches keep
 * the default title and message. Every branch appends its branch number and the device code from
 * getDeviceCode, so the outcomes can be told apart, and anything unmatched falls to the UNKN
 * class.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Builds the OcsError for an RMO API failure. clientMessage reads "<body> <short
 * class>-<nnn>-<device code>", where nnn tells which branch matched.
 */
class OcsApiRmoErrorBuilder(
    private val platforms: Platforms,
    private val errorCode: Int,
    private val exception: Exception?,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase
) : AbstractOcsErrorBuilder() {
    /**
     * Branches are tried top to bottom, so a failure with a status in 400..599 and also an
     * exception is reported by its status. The exception checks only matter when errorCode lies
     * outside those ranges, for example 0.
     */
    override suspend fun buildOcsError(): OcsError {
        return when {
            errorCode in 400..499 -> OcsError(
                clientTitle = defaultTitle,
                clientMessage = "$defaultMessage ${ErrorClass.API_RMO.shortValue}-001-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.API_RMO.fullValue,
                errorLevel = if (errorCode == 401) {
                    OcsError.ErrorLevel.WARNING
                } else {
                    OcsError.ErrorLevel.ERROR
                }.value,
                errorName = "$errorCode"
            )

            errorCode in 500..599 -> OcsError(
                clientTitle = defaultTitle,
                clientMessage = "$defaultMessage ${ErrorClass.API_RMO.shortValue}-002-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.API_RMO.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "$errorCode"
            )

            // A null exception passes neither type check and drops through to the else branch.
            exception is SocketTimeoutException -> {
                // Suspends to fetch the NETWORK_API_TIMEOUT text, passing the defaults along; the
                // returned title and body replace defaultTitle and defaultMessage in this branch
                // only.
                val message = getMessageUseCase.execute(
                    MessageKey.NETWORK_API_TIMEOUT,
                    defaultTitle,
                    defaultMessage
                )
                OcsError(
                    clientTitle = message.title,
                    clientMessage = "${message.body} ${ErrorClass.API_RMO.shortValue}-003-${
                        getDeviceCode(
                            platforms
                        )
                    }",
                    errorClass = ErrorClass.API_RMO.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "timeout"
                )
            }

            // A DNS failure keeps the default texts. Any other exception type, or a null one, ends
            // in the else branch, which reports UNKN with an errorName such as "unknown error::0".
            exception is UnknownHostException -> {
                OcsError(
                    clientTitle = defaultTitle,
                    clientMessage = "$defaultMessage ${ErrorClass.API_RMO.shortValue}-004-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.API_RMO.fullValue,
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
