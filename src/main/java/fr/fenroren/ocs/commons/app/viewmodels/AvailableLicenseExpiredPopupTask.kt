/*
 * Loads the expired-download-license message on the view model's I/O scope, then gives the UI a
 * PopupGenerator that builds a confirmation popup from that message. run must be called from a
 * coroutine. The popup itself is built only later, when the UI calls generate with an Activity, so
 * the generator keeps the loaded message and the content. The popup's two buttons feed other
 * LiveData in the holder: one posts renew-license parameters for the content, the other posts the
 * content id for deletion.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import android.view.View
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import kotlinx.coroutines.async

/**
 * Task used to display a pop-up when the download license expired
 *
 * @param viewModel : used to access the popup associated
 * @param uiLiveDataHolder : used to give the UI the pop-up to display
 * @param contentCategory : category of the content
 */

internal class AvailableLicenseExpiredPopupTask(private val viewModel: DownloadPopupViewModel,
                                                private val uiLiveDataHolder: UiLiveDataHolder,
                                               private val contentCategory: ContentCategory,
                                               private val ocsPlayerContent: OcsPlayerContent) {

    /**
     * Suspends until the message lookup finishes, then sets the LiveData from the caller's context
     * rather than from ioScope.
     */
    suspend fun run() {
        val message = viewModel.ioScope.async {
            loadErrorMessage(viewModel)
        }.await()

        uiLiveDataHolder.popupGeneratorLiveData.value = availableLicenseExpiredPopupGenerator(viewModel, message, contentCategory, ocsPlayerContent)
    }

    /**
     * Asks the use case for the PLAYER_DOWNLOAD_EXPIRED message and passes NO_MESSAGE as the third
     * argument. The generator below compares the returned body with that same value to choose the
     * bundled text.
     */
    private suspend fun loadErrorMessage(viewModel: DownloadPopupViewModel): Message =
        viewModel.getMessageUseCase.execute(
            MessageKey.PLAYER_DOWNLOAD_EXPIRED,
            "",
            viewModel.NO_MESSAGE
        )

    // Falls back to the default text when no message is configured for this key
    private fun availableLicenseExpiredPopupGenerator(
        viewModel: DownloadPopupViewModel,
        errorMessage: Message,
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent
    ): PopupGenerator = object : PopupGenerator {
        override fun generate(activity: Activity): Popup =
            viewModel.popupFactory.createPopupConfirmation(
                activity,
                activity.getString(R.string.download_license_expired_title),
                if (errorMessage.body == viewModel.NO_MESSAGE) {
                    activity.getString(R.string.download_license_expired_message)
                } else errorMessage.body,
                activity.getString(R.string.download_renew_license),
                View.OnClickListener {
                    // Renewing gives the UI both the category and the content; this click does not
                    // remove the download.
                    uiLiveDataHolder.renewLicenseLiveData.value =
                        UiLiveDataHolder.RenewLicenseParameters(
                            contentCategory,
                            ocsPlayerContent
                        )
                },
                activity.getString(R.string.download_delete_program),
                View.OnClickListener {
                    viewModel.logger.d(
                        viewModel.LOG_TAG,
                        "showLicenseExpiredPopup :: delete Download"
                    )
                    // When the content id is null, the delete button only logs and posts nothing.
                    ocsPlayerContent.contentId?.let {
                        uiLiveDataHolder.deleteDownloadLiveData.value = it
                    }
                }
            )
    }
}
