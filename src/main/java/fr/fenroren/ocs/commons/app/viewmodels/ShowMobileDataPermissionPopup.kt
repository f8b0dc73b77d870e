/*
 * Gathers whether a SIM card is present, whether downloads over mobile data are allowed and the
 * matching message, then publishes a MobileDataPopupGenerator built from these through the shared
 * UI holder.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import kotlinx.coroutines.async

internal typealias MobileDataPermissionAction = ShowMobileDataPermissionPopup

internal class ShowMobileDataPermissionPopup(
    internal val viewModel: DownloadPopupViewModel,
    internal val ocsDownloadSupervisor: OcsDownloadSupervisor,
    private val uiLiveDataHolder: UiLiveDataHolder
) {
    suspend fun run() {
        val hasSimCard = viewModel.connectivityManager.isSimCardPresent
        // Each async is awaited at once, so the two lookups run one after the other on ioScope,
        // not in parallel, and run suspends until both finish.
        val allowDownloads = viewModel.ioScope.async {
            allowDownloadWithMobileData(this@ShowMobileDataPermissionPopup)
        }.await()
        val message = viewModel.ioScope.async {
            wifi3g4gAllowedMessage(this@ShowMobileDataPermissionPopup)
        }.await()
        uiLiveDataHolder.popupGeneratorLiveData.value = MobileDataPopupGenerator(
            this, hasSimCard, allowDownloads, message
        )
    }
}
