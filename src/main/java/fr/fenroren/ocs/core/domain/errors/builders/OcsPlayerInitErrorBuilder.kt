/*
 * Turns a player initialization failure into an OcsError for the client. It first fetches the
 * generic player-error text with the given defaults, then branches on the init error. The two
 * capability cases return at once with their own numeric code and error name. The rooted-device
 * case fetches a different message and falls through to the shared return with code 842. Every
 * result uses the DRM error class and the ERROR level, and its client message ends with the device
 * code.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerInitError

class OcsPlayerInitErrorBuilder(
    private val platforms: Platforms,
    private val playerInitError: PlayerInitError,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase
) : AbstractOcsErrorBuilder() {

    override suspend fun buildOcsError(): OcsError {
        // The title and body of this message are used by the unsupported-DRM and HDCP branches.
        val message = getMessageUseCase.execute(
            MessageKey.PLAYER_UNK_ERROR,
            defaultTitle,
            defaultMessage
        )
        // The first two branches return from buildOcsError itself, so resultMessage is assigned
        // only in the rooted-device case.
        val resultMessage = playerInitError.run {
            when (this) {
                // Unsupported DRM scheme gives code 802, as in "<body> <short>-802-<device>".
                PlayerInitError.DRM_NOT_SUPPORTED -> {
                    return OcsError(
                        clientTitle = message.title,
                        clientMessage = "${message.body} ${ErrorClass.DRM.shortValue}-802-${getDeviceCode(platforms)}",
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorClass = ErrorClass.DRM.fullValue,
                        errorName = "REASON_UNSUPPORTED_SCHEME"
                    )
                }
                // An unsupported HDCP level gives code 840 and the name DRM_HDCP_LEVEL.
                PlayerInitError.HDCP_NOT_SUPPORTED_ERROR -> {
                    return OcsError(
                        clientTitle = message.title,
                        clientMessage = "${message.body} ${ErrorClass.DRM.shortValue}-840-${getDeviceCode(platforms)}",
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorClass = ErrorClass.DRM.fullValue,
                        errorName = "DRM_HDCP_LEVEL"
                    )
                }
                // The rooted-device text comes from its own key with the same fallback title and
                // body.
                PlayerInitError.DEVICE_ROOTED_ERROR -> getMessageUseCase.execute(
                    MessageKey.NETWORK_ROOTED_DEVICE,
                    defaultTitle,
                    defaultMessage
                )
            }
        }
        // This return is reached only for a rooted device, which is why the code 842 and the error
        // name are fixed.
        return OcsError(
            clientTitle = resultMessage.title,
            clientMessage = "${resultMessage.body} ${ErrorClass.DRM.shortValue}-842-${getDeviceCode(platforms)}",
            errorLevel = OcsError.ErrorLevel.ERROR.value,
            errorClass = ErrorClass.DRM.fullValue,
            errorName = "DRM_DEVICE_IS_ROOTED"
        )
    }
}
