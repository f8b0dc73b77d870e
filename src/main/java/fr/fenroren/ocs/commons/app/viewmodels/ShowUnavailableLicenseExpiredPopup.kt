/*
 * Publishes a PopupGenerator that builds an information popup saying a download is unavailable
 * because its license expired.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import java.util.Date

internal fun DownloadPopupViewModel.showUnavailableLicenseExpiredPopupCoroutine(
    licenseEndDate: Long,
    uiLiveDataHolder: UiLiveDataHolder
) {
    // Replacing the live data value swaps out any generator published earlier.
    uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
        override fun generate(
            activity: Activity
        ): Popup {
            // The end date part is only shown when a license end date is known
            val endDate = if (licenseEndDate > 0L) {
                activity.getString(
                    R.string.download_license_expired_unavailable_message_date,
                    dateFormat.format(Date(licenseEndDate))
                )
            } else {
                ""
            }
            // Only one button, labelled with the common "understood" text, is given.
            return popupFactory.createPopupInfo(
                activity,
                activity.getString(R.string.download_license_expired_unavailable_title),
                activity.getString(R.string.download_license_expired_unavailable_message, endDate),
                null,
                activity.getString(R.string.common_understood)
            )
        }
    }
}
