/*
 * Fetches the movie error and warning texts in the IO scope, then assigns to the popup LiveData a
 * generator that builds the movie-limit popup once an Activity is available. Each fetched body
 * equal to NO_MESSAGE is replaced by a string resource, and clicking the popup calls the
 * navigation listener to open the downloads destination.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import android.view.View
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.models.MessageKey
import kotlinx.coroutines.async

internal suspend fun DownloadPopupViewModel.showLimitMoviesReachedPopupCoroutine(
        moviesCount: Int,
        navigationListener: DownloadPopupViewModel.NavigationListener,
        uiLiveDataHolder: UiLiveDataHolder
) {
    // Calling await right after async makes the two fetches run one after the other rather than in
    // parallel.
    val movieErrorMessage = ioScope.async {
        getMessageUseCase.execute(MessageKey.DOWNLOAD_ADD_MOVIE_ERROR,
                "", NO_MESSAGE)
    }.await()

    val movieWarningMessage = ioScope.async {
        getMessageUseCase.execute(MessageKey.DOWNLOAD_ADD_MOVIE_WARNING,
                "", NO_MESSAGE)
    }.await()

    uiLiveDataHolder.popupGeneratorLiveData.value = object  : PopupGenerator{
        override fun generate(activity: Activity): Popup {
            // For example, if the fetched error body equals NO_MESSAGE, the popup shows
            // popup_limit_message_movie_error instead.
            val errorMessage = if (movieErrorMessage.body == NO_MESSAGE) {
                activity.getString(R.string.popup_limit_message_movie_error)
            } else {
                movieErrorMessage.body
            }
            val warningMessage = if (movieWarningMessage.body == NO_MESSAGE) {
                activity.getString(R.string.popup_limit_message_warning)
            } else {
                movieWarningMessage.body
            }
            return popupFactory.createPopupLimitMovies(
                    activity,
                    moviesCount,
                     errorMessage,
                     warningMessage,
                     View.OnClickListener {
                    navigationListener.redirectToMyDownloadsDestination()
                }
            )
        }
    }
}
