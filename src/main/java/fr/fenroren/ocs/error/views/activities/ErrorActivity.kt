/*
 * Shows an error screen after a failed load, whose title and description depend on whether the
 * view model reports the network as available, and whose downloads button is shown only when the
 * view model allows offline access. Observers are registered before the view model is initialised.
 * Every way out of this screen starts another activity and then finishes this one: a destination
 * emitted by the view model, a tap on the downloads button, or a tap on retry.
 */
package fr.fenroren.ocs.error.views.activities

import android.os.Bundle
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.error.R
import fr.fenroren.ocs.error.viewmodels.ErrorViewModel
import fr.fenroren.ocs.navigation.Actions
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class ErrorActivity : AbstractActivity() {

    private val LOG_TAG = ErrorActivity::class.java.name
    private val errorViewModel: ErrorViewModel by viewModel()
    private val logger: Logger = get()
    private val errorTitle: FontTextView by bind(R.id.error_title)
    private val errorDescription: FontTextView by bind(R.id.error_description)
    private val gotoDownloadsButton: FontButton by bind(R.id.error_goto_downloads_button)
    private val retryButton: FontButton by bind(R.id.error_retry_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        setupObservers()
        setupInteractions()
        errorViewModel.init(ocsDownloadSupervisor)
    }

    private fun setupObservers() {
        errorViewModel.showOfflineButtonLiveData.observe(this, {
            // INVISIBLE keeps the button's space in the layout, so the other views do not move
            // when it toggles.
            gotoDownloadsButton.visibility = if (it) VISIBLE else INVISIBLE
        })
        errorViewModel.networkAvailableLiveData.observe(this, {
            // A true value means the device is online, so the error is shown as a loading failure
            // rather than a connectivity one.
            if (it) {
                errorTitle.text = getString(R.string.error_loading_title)
                errorDescription.text = getString(R.string.loading_error_description)
            }
            else {
                errorTitle.text = getString(R.string.error_no_connection_title)
                errorDescription.text = getString(R.string.no_connection_no_downloads_text)
            }
        })
        errorViewModel.destinationLiveData.observe(this, { destination ->
            startActivity(Actions.openDestination(this, destination))
            // Finishing removes the error screen from the back stack, so Back cannot return to it.
            finish()
        })
    }

    private fun setupInteractions() {
        gotoDownloadsButton.setOnClickListener {
            // The click is tracked before the navigation starts.
            errorViewModel.trackClickOnMyDownloadsEvent()
            startActivity(
                Actions.openDestination(
                    this,
                    Destination.HomePageDestination.Builder().forMyDownloadsPageRedirection()
                )
            )
            finish()
        }
        retryButton.setOnClickListener {
            // Retry does not reload anything here; it sends the user back through the splash
            // screen destination.
            startActivity(Actions.openDestination(this, Destination.SplashScreenDestination()))
            finish()
        }
    }
}
