/*
 * Builds the client-facing error for a player failure: it fetches the generic player-error text,
 * falling back to the given title and body, and appends a DRM error code ending with the device
 * code.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms

class OcsPlayerErrorBuilder(
    private val platforms: Platforms,
    private val errorType: OcsErrorFactory.PlayerErrorType,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase
) : AbstractOcsErrorBuilder() {

    override suspend fun buildOcsError(): OcsError {
        // The message key is the same for every error type, so only the appended code and error
        // name differ between cases.
        val message = getMessageUseCase.execute(
            MessageKey.PLAYER_UNK_ERROR,
            defaultTitle,
            defaultMessage
        )
        return when (errorType) {
            // The client message is the fetched body, a space, then the DRM short value, "-839-"
            // and the platform's device code, as in "<body> <short>-839-<device>".
            OcsErrorFactory.PlayerErrorType.TV_OUTPUT -> OcsError(
                clientTitle = message.title,
                clientMessage = "${message.body} ${ErrorClass.DRM.shortValue}-839-${getDeviceCode(platforms)}",
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorClass = ErrorClass.DRM.fullValue,
                errorName = "DRM_TV_OUTPUT"
            )
        }
    }
}
