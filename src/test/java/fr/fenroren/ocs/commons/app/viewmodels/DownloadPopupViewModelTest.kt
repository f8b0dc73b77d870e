/*
 * Checks the popups that DownloadPopupViewModel posts as generators to the holder's
 * popupGeneratorLiveData. Each generator is turned into a Dialog on a Robolectric activity so its
 * views can be read. The view model is built by hand on a CommonsTestGraph, whose repositories
 * back the never-show-again flag, the selected profile and the messages. Each test calls a show
 * method, then showPostedPopup, then reads texts or clicks buttons and inspects the holder.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Application
import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import fr.fenroren.ocs.commons.app.CommonsTestGraph
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.popups.GetNewDownloadNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.popups.SetNewDownloadNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.screens.contents.IsContentAvailableUseCase.ContentAvailability
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadPopupViewModelTest {

    /**
     * The theme is set after build and before setup runs onCreate, so dialogs inflated on this
     * activity use AppTheme.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }
        .setup().get()
    /**
     * Unlike the button test, this graph is built on the activity rather than on the application.
     */
    private val graph = CommonsTestGraph(activity)
    private val viewModel = DownloadPopupViewModel(
        graph.dispatchers,
        graph.platforms,
        graph.popupFactory,
        GetNewDownloadNeverShowAgainUseCase(graph.userRepository, graph.logger),
        SetNewDownloadNeverShowAgainUseCase(graph.userRepository, graph.logger),
        ConnectivityManager(activity),
        graph.getSelectedProfileUseCase,
        SetLocaleDownloadMobileDataUseCase(graph.userRepository),
        graph.logger,
        GetMessageUseCase(graph.messagesRepository, graph.logger),
        graph.trackingManagerUtils
    )
    private val holder = UiLiveDataHolder()
    private val content = UnitaryOcsPlayerContent().apply { contentId = "C1" }
    /**
     * Both callbacks do nothing; the tests only look at what the view model posts to the holder.
     */
    private val navigationListener = object : DownloadPopupViewModel.NavigationListener {
        override fun redirectToLoginDestination() {}
        override fun redirectToMyDownloadsDestination() {}
    }

    /** What the screen does with the posted generator. */
    private fun showPostedPopup(): Dialog {
        // Both the posted generator and its generate result go through !!, so a missing popup
        // fails the test. After show, getLatestDialog returns the dialog just shown.
        holder.popupGeneratorLiveData.value!!.generate(activity)!!.show()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Reads the text of a TextView inside this dialog.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun anExpiredLicenceIsRenewableOnlyWhileTheProgramIsAvailable() {
        // With AVAILABLE, confirming the popup posts renew-license parameters for the same
        // category and content.
        viewModel.showLicenseExpiredPopup(ContentCategory.MOVIE, content, 0L, ContentAvailability.AVAILABLE, holder)
        showPostedPopup().findViewById<View>(R.id.popup_confirmation_button).performClick()
        assertEquals(UiLiveDataHolder.RenewLicenseParameters(ContentCategory.MOVIE, content), holder.renewLicenseLiveData.value)

        // With NOT_AVAILABLE there is no confirm button, and the message contains the end date
        // written as day/month/year.
        val endDate = GregorianCalendar(2021, Calendar.MARCH, 5).timeInMillis
        viewModel.showLicenseExpiredPopup(ContentCategory.MOVIE, content, endDate, ContentAvailability.NOT_AVAILABLE, holder)
        val unavailable = showPostedPopup()
        assertNull(unavailable.findViewById(R.id.popup_confirmation_button))
        assertTrue(unavailable.text(R.id.popup_message).contains("05/03/2021"))

        // UNKNOWN also drops the confirm button, but the message is exactly the plain expired
        // text, with no date.
        viewModel.showLicenseExpiredPopup(ContentCategory.MOVIE, content, endDate, ContentAvailability.UNKNOWN, holder)
        val unknown = showPostedPopup()
        assertNull(unknown.findViewById(R.id.popup_confirmation_button))
        assertEquals(activity.getString(R.string.download_license_expired_message), unknown.text(R.id.popup_message))
    }

    @Test
    fun theNewDownloadPopupStopsOnceTheUserAsksNeverToSeeItAgain() {
        viewModel.showNewDownloadPopup(navigationListener, holder)
        val popup = showPostedPopup()
        // Ticking the checkbox before OK stores the never-show-again choice.
        popup.findViewById<CheckBox>(R.id.new_download_checkbox).isChecked = true
        popup.findViewById<View>(R.id.new_download_button_ok).performClick()

        // Clearing the value lets the final assert show that the second call posts no generator at
        // all.
        holder.popupGeneratorLiveData.value = null
        viewModel.showNewDownloadPopup(navigationListener, holder)

        assertNull(holder.popupGeneratorLiveData.value)
    }

    @Test
    fun limitPopupsTellTheReachedLimitFromTheApproachingOne() {
        // With 5 movies the message is the error text for a reached limit.
        viewModel.showLimitMoviesReachedPopup(5, navigationListener, holder)
        assertEquals(activity.getString(R.string.popup_limit_message_movie_error), showPostedPopup().text(R.id.popup_message))

        // With 16 series the gauge reads 16 of 20 and the message is the warning text, not the
        // error one.
        viewModel.showLimitSeriesReachedPopup(16, navigationListener, holder)
        val series = showPostedPopup()
        assertEquals(activity.getString(R.string.popup_limit_info_series, 16, 20), series.text(R.id.gauge_info))
        assertEquals(activity.getString(R.string.popup_limit_message_warning), series.text(R.id.popup_message))

        // Called with 12f and 0f, the storage popup gets the storage-full title.
        viewModel.showStoragePopup(12f, 0f, navigationListener, holder)
        assertEquals(activity.getString(R.string.popup_limit_storage_full), showPostedPopup().text(R.id.popup_title))
    }
}
