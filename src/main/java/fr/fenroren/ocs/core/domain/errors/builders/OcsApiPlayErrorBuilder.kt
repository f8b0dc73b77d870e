/*
 * Turns a failed play request into an OcsError that holds a user-facing title and message plus a
 * level, class and name for the error. buildOcsError first hands the raw response body to
 * parseErrorResponse, which maps each known body code to its own message key, level and
 * three-digit suffix. Only when that mapping yields null does it fall back to the exception type
 * and then to a generic unknown error. Where a message key is used, the text comes from
 * GetMessageUseCase, with the default title and message passed along with each key. Every
 * clientMessage ends with a reference built from the error class short value, a suffix and
 * getDeviceCode(platforms).
 */
package fr.fenroren.ocs.core.domain.errors.builders

import com.google.gson.Gson
import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder.ErrorClass
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.OcsError.ErrorLevel
import fr.fenroren.ocs.core.models.OcsError.SpecificErrorNames
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.ApiPlayErrorDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.ApiPlayErrorDto.ErrorCode
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Holds everything needed for one error: errorCode is the int that goes into the unknown-error
 * name, errorResponse is the raw body to parse, and exception is the failure, if any, whose type
 * picks between timeout and DNS handling.
 */
class OcsApiPlayErrorBuilder(
    private val platforms: Platforms,
    private val errorCode: Int,
    private val errorResponse: String,
    private val exception: Exception?,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase,
    private val apiPlayErrorDtoParser: ApiPlayErrorDtoParser
) : AbstractOcsErrorBuilder() {

    /**
     * The order of checks sets the precedence: a recognised code in the body wins even when
     * exception is also a timeout or an UnknownHostException.
     */
    override suspend fun buildOcsError(): OcsError {
        val errorContent = parseErrorResponse()
        // A non-null result means the body carried one of the handled codes, so the exception is
        // never looked at.
        errorContent?.let {
            return it
        }
        if (exception is SocketTimeoutException) {
            // Unlike the DNS case below, the timeout text is looked up by key, with defaultTitle
            // and defaultMessage passed along with the key.
            val errorMessage = getMessageUseCase.execute(MessageKey.NETWORK_API_TIMEOUT, defaultTitle, defaultMessage)
            return OcsError(
                clientTitle = errorMessage.title,
                clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-014-" + getDeviceCode(platforms),
                errorLevel = ErrorLevel.ERROR.value,
                errorClass = ErrorClass.API_PLAY.fullValue,
                errorName = "timeout"
            )
        }
        // Uses defaultTitle and defaultMessage directly, with no message lookup, and tags the
        // message with suffix -015-.
        if (exception is UnknownHostException) {
            return OcsError(
                clientTitle = defaultTitle,
                clientMessage = defaultMessage + " " + ErrorClass.API_PLAY.shortValue + "-015-" + getDeviceCode(platforms),
                errorLevel = ErrorLevel.ERROR.value,
                errorClass = ErrorClass.API_PLAY.fullValue,
                errorName = "dnserror"
            )
        }
        // Reached when the body code is unhandled and the exception is neither a timeout nor an
        // UnknownHostException, including when it is null. The class switches to UNKN with suffix
        // -000-, and the name embeds the constructor errorCode; for example, 503 gives "unknown
        // error::503".
        return OcsError(
            clientTitle = defaultTitle,
            clientMessage = defaultMessage + " " + ErrorClass.UNKN.shortValue + "-000-" + getDeviceCode(platforms),
            errorLevel = ErrorLevel.ERROR.value,
            errorClass = ErrorClass.UNKN.fullValue,
            errorName = "unknown error::" + errorCode
        )
    }

    /**
     * Returns null for any body code not listed, and buildOcsError relies on that null to move on
     * to its exception checks. Suffixes -001- through -013- are used here, one per code, and
     * buildOcsError uses -014-, -015- and -000-, so no two outcomes of this class share a suffix.
     */
    suspend fun parseErrorResponse(): OcsError? {
        // A new Gson instance is created on each call and passed to the parser along with the raw
        // response text.
        val errorBody = apiPlayErrorDtoParser.parse(errorResponse, Gson())
        // This local errorCode shadows the constructor property of the same name. Inside this
        // method it means the code from the parsed body, not the int passed in.
        val errorCode = errorBody.body.code
        val ocsError: OcsError?
        when (errorCode) {
            ErrorCode.ERROR_BAD_REQUEST.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_BAD_REQUEST, defaultTitle, defaultMessage)
                // Bad request is reported at ERROR level with suffix -001-.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-001-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.ERROR.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_BAD_REQUEST"
                )
            }
            ErrorCode.ERROR_UNAUTHORIZED.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_UNAUTHORIZED, defaultTitle, defaultMessage)
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-002-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.ERROR.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_UNAUTHORIZED"
                )
            }
            // This is the only branch here that skips GetMessageUseCase. It shows defaultTitle and
            // defaultMessage at WARNING level with suffix -003-.
            ErrorCode.ERROR_ACCESS_TOKEN_EXPIRED.code -> {
                ocsError = OcsError(
                    clientTitle = defaultTitle,
                    clientMessage = defaultMessage + " " + ErrorClass.API_PLAY.shortValue + "-003-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_ACCESS_TOKEN_EXPIRED"
                )
            }
            // From here through the unknown-device branch, every case is reported at WARNING level
            // rather than ERROR.
            ErrorCode.ERROR_GEOLOC_BLOCKED.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_GEOLOC_BLOCKED, defaultTitle, defaultMessage)
                // The errorName comes from SpecificErrorNames instead of a string literal, so it
                // always equals that enum's value. The same holds for the can't-access-right,
                // should-replace and unknown-device branches.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-004-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = SpecificErrorNames.ERROR_GEOLOC_BLOCKED.value
                )
            }
            ErrorCode.ERROR_ORANGECAST_DEVICE_NOT_ALLOWED.code -> {
                // The lookup is split over several lines only because of its length; it follows
                // the same key, default title and default message pattern as the other branches.
                val errorMessage = getMessageUseCase.execute(
                    MessageKey.ERROR_ORANGECAST_DEVICE_NOT_ALLOWED,
                    defaultTitle,
                    defaultMessage
                )
                // Suffix -005- with a literal errorName matching the message key name.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-005-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_ORANGECAST_DEVICE_NOT_ALLOWED"
                )
            }
            ErrorCode.ERROR_CAST_DEVICE_NOT_ALLOWED.code -> {
                val errorMessage = getMessageUseCase.execute(
                    MessageKey.ERROR_CAST_DEVICE_NOT_ALLOWED,
                    defaultTitle,
                    defaultMessage
                )
                // Suffix -006-, again WARNING level with a literal errorName.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-006-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_CAST_DEVICE_NOT_ALLOWED"
                )
            }
            ErrorCode.ERROR_CANT_ACCESS_RIGHT.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_CANT_ACCESS_RIGHT, defaultTitle, defaultMessage)
                // Suffix -007-, with the name taken from SpecificErrorNames.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-007-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = SpecificErrorNames.ERROR_CANT_ACCESS_RIGHT.value
                )
            }
            ErrorCode.ERROR_SHOULD_REPLACE.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_SHOULD_REPLACE, defaultTitle, defaultMessage)
                // Suffix -008-, with the name taken from SpecificErrorNames.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-008-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = SpecificErrorNames.ERROR_SHOULD_REPLACE.value
                )
            }
            ErrorCode.ERROR_NOT_SUBSCRIBED_OCS.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_NOT_SUBSCRIBED_OCS, defaultTitle, defaultMessage)
                // Suffix -009-, with a literal errorName.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-009-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_NOT_SUBSCRIBED_OCS"
                )
            }
            ErrorCode.ERROR_UNKNOWN_DEVICE.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_UNKNOWN_DEVICE, defaultTitle, defaultMessage)
                // Suffix -010-, with the name taken from SpecificErrorNames.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-010-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.WARNING.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = SpecificErrorNames.ERROR_UNKNOWN_DEVICE.value
                )
            }
            // The last three branches, no entry, no file and CDM, go back to ERROR level.
            ErrorCode.ERROR_NO_ENTRY.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_NO_ENTRY, defaultTitle, defaultMessage)
                // Suffix -011-.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-011-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.ERROR.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_NO_ENTRY"
                )
            }
            ErrorCode.ERROR_NO_FILE.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_NO_FILE, defaultTitle, defaultMessage)
                // Suffix -012-.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-012-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.ERROR.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_NO_FILE"
                )
            }
            ErrorCode.ERROR_CDM.code -> {
                val errorMessage = getMessageUseCase.execute(MessageKey.ERROR_CDM, defaultTitle, defaultMessage)
                // Suffix -013-, the highest suffix produced by this method.
                ocsError = OcsError(
                    clientTitle = errorMessage.title,
                    clientMessage = errorMessage.body + " " + ErrorClass.API_PLAY.shortValue + "-013-" + getDeviceCode(platforms),
                    errorLevel = ErrorLevel.ERROR.value,
                    errorClass = ErrorClass.API_PLAY.fullValue,
                    errorName = "ERROR_CDM"
                )
            }
            else -> ocsError = null
        }
        // ocsError is a val assigned exactly once, either in one branch or in else, so the
        // compiler guarantees it is set before it is returned.
        return ocsError
    }
}
