/*
 * Closes the player screen when an error dialog is dismissed, by setting the shared
 * finish-activity flag to true.
 */
package fr.fenroren.ocs.player.viewmodels

import android.content.DialogInterface
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder

internal class OcsErrorDismissListener(private val uiLiveDataHolder: UiLiveDataHolder) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        uiLiveDataHolder.finishActivityLiveData.value = true
    }
}
