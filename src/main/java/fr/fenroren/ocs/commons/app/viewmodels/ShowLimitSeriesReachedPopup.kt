/*
 * Series counterpart of the movie-limit popup: a helper that fetches the series error text, and a
 * generator that holds error and warning messages already fetched. When the generator is given an
 * Activity, it replaces any body equal to the view model's NO_MESSAGE with a string resource and
 * gets the popup from the view model's factory.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import android.view.View
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey

/**
 * Only the error text is fetched here; the caller must supply the warning Message when it builds
 * the generator.
 */
suspend fun DownloadPopupViewModel.fetchSeriesErrorMessage(): Message =
        getMessageUseCase.execute(MessageKey.DOWNLOAD_ADD_SERIE_ERROR,
                "", NO_MESSAGE)


internal class ShowLimitSeriesReachedPopupGenerator (
        private val downloadPopupViewModel: DownloadPopupViewModel,
        private val episodeCount: Int,
        private val errorMessage: Message,
        private val warningMessage: Message,
        private val navigationListener: DownloadPopupViewModel.NavigationListener,
) : PopupGenerator {
    override fun generate(activity: Activity): Popup {
        // The local errorMessage shadows the property, so this. is needed to read the stored
        // Message.
        val errorMessage = if (this.errorMessage.body == downloadPopupViewModel.NO_MESSAGE) {
            activity.getString(R.string.popup_limit_message_series_error)
        } else {
            this.errorMessage.body
        }
        val warningMessage = if (this.warningMessage.body == downloadPopupViewModel.NO_MESSAGE) {
            activity.getString(R.string.popup_limit_message_warning)
        } else {
            this.warningMessage.body
        }
        // Clicking the popup calls the navigation listener to open the downloads destination.
        return downloadPopupViewModel.popupFactory.createPopupLimitSeries(
            activity,
            episodeCount,
            errorMessage,
            warningMessage,
            View.OnClickListener {
                navigationListener.redirectToMyDownloadsDestination()
            }
        )
    }
}
