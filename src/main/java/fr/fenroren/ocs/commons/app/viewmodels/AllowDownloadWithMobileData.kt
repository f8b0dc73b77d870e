/*
 * Reports whether the selected profile allows downloads over mobile data; any non-success output
 * from the use case yields false.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output

internal suspend fun allowDownloadWithMobileData(
    action: MobileDataPermissionAction
): Boolean {
    val output = action.viewModel.getSelectedProfileUseCase.execute()
    return output is Output.Success<*> && (output.result as Profile).allowDownloadWithMobileData
}
