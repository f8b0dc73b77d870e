/*
 * Fetches the DOWNLOAD_WIFI_3G4G_ALLOWED message; MobileDataPopupGenerator compares its body with
 * NO_MESSAGE to pick fallback text.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey

internal suspend fun wifi3g4gAllowedMessage(
    action: MobileDataPermissionAction
): Message {
    return action.viewModel.getMessageUseCase.execute(
        MessageKey.DOWNLOAD_WIFI_3G4G_ALLOWED, "",
        action.viewModel.NO_MESSAGE
    )
}
