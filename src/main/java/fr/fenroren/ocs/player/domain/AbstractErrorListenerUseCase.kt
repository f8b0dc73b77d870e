/*
 * Lets error-handling use cases show an info popup without holding an Activity: a subclass posts a
 * PopupGenerator to shared LiveData, and the popup is only built when something later calls
 * generate with an Activity.
 */
package fr.fenroren.ocs.player.domain

import android.app.Activity
import android.content.DialogInterface

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator

abstract class AbstractErrorListenerUseCase(protected val popupFactory: PopupFactory) {

    protected fun sendPopupGenerator(
            uiLiveDataHolder: UiLiveDataHolder,
            title: String,
            message: String,
            onPopupDismissListener: DialogInterface.OnDismissListener? = null
    ) {
        // Assigning value replaces any generator not yet consumed, and LiveData's setValue must
        // run on the main thread, so callers must post from there.
        uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
            override fun generate(activity: Activity): Popup {
                return popupFactory.createPopupInfo(
                        activity, title, message, onPopupDismissListener
                )
            }
        }
    }
}
