/*
 * Shows a confirmation popup built from a fetched message. The message is looked up on the model's
 * IO scope and awaited first. A generator is then published to the UI holder, and the popup is
 * built only when that generator gets an Activity.
 */
package fr.fenroren.ocs.screens

import android.app.Activity
import android.view.View
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.models.MessageKey
import kotlinx.coroutines.async

/**
 * Publishes a confirmation popup for the child profile; confirming redirects to login or profile.
 */
internal suspend fun loadChildLoginOrProfileRedirect(
    model: ScreenViewModel,
    popupDefaultTitle: String,
    popupDefaultMessage: String,
    popupFactory: PopupFactory,
    uiLiveDataHolder: UiLiveDataHolder
) {
    // async followed by an immediate await suspends this function until the lookup on ioScope
    // finishes, so the message is ready before anything is published.
    val message = model.ioScope.async {
        model.getMessageUseCase.execute(
            MessageKey.CHILDREN_CHANGE_PROFIL,
            popupDefaultTitle,
            popupDefaultMessage
        )
    }.await()
    // Publishing a generator instead of a Popup keeps Activity references out of the model;
    // strings are resolved from whichever activity generates it.
    uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
        override fun generate(activity: Activity): Popup {
            val title = message.title
            val text = message.body
            val confirm = activity.getString(R.string.popup_child_to_adult_confirm)
            val onConfirm = View.OnClickListener {
                model.redirectToLoginOrProfile()
            }
            val cancel = activity.getString(R.string.popup_child_to_adult_cancel)
            // Only the confirm button gets a listener here; cancel passes just its label.
            return popupFactory.createPopupConfirmation(activity, title, text, confirm, onConfirm, cancel)
        }
    }
}
