package fr.fenroren.ocs.app.views

import android.os.Bundle

import com.urbanairship.automation.InAppAutomation

import fr.fenroren.ocs.app.R
import fr.fenroren.ocs.app.config.AirshipAutopilot
import fr.fenroren.ocs.app.viewmodels.SplashViewModel
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * This activity is in charge to initialize the application data session and
 * redirect the user to the resulting destination.
 *
 */

class SplashScreenActivity : AbstractActivity() {
    /**
     * Uses the fully qualified class name, so log lines carry the package as well as the class.
     */
    private val LOG_TAG = SplashScreenActivity::class.java.name

    private val connectivityManager: ConnectivityManager = get()

    private val splashViewModel: SplashViewModel by viewModel()

    private val logger: Logger = get()

    private val gotoDownloadsButton by bind<FontButton>(R.id.splash_goto_downloads_button)

    // Action planned to be done once screen resumed after a web redirection
    private var redirectJob: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        migrateAndroidLegacyApp()
        splashViewModel.initAirshipNamedUser()
        setOfflineShortcutButton()
        // Only checked once, here. Without a connection, no init is started and no observer is
        // registered, so the error screen is the only exit.
        if (connectivityManager.isConnected) {
            // Define a listener to react on finish init data response
            splashViewModel.initLiveData.observe(this, { destination ->
                if (AirshipAutopilot.hasWebPageRedirection) {
                    // We will redirect to destination asap as a web page has to be displayed first
                    AirshipAutopilot.hasWebPageRedirection = false
                    // The redirect is held rather than run, and onResume runs it once this screen
                    // comes back to the foreground. Clearing the flag first means a later init
                    // result redirects straight away.
                    redirectJob = { redirect(destination) }
                } else {
                    redirect(destination)
                }
            })
            splashViewModel.initOcsDownloadSupervisor(ocsDownloadSupervisor)
            splashViewModel.loadConfInit(intent)
        } else {
            // In case there is no connection we redirect to ErrorDestination
            logger.d(LOG_TAG, "NO connection => redirecting to Error Activity")
            startActivity(Actions.openDestination(this, Destination.ErrorDestination()))
            // Finishing keeps Back from returning to the splash screen.
            finish()
        }
    }

    private fun redirect(destination: Destination) {
        // Logs the class name of the chosen destination.
        logger.d(LOG_TAG, "After init :: destination = ${destination.javaClass.name}")
        startActivity(Actions.openDestination(this, destination))
        finish()
    }

    /**
     * During SplashScreen, In App Automation is paused
     */
    override fun onStart() {
        super.onStart()
        // Paused on every start, not only the first.
        InAppAutomation.shared().setPaused(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs the held redirect at most once, then clears it so a later resume cannot open the
        // destination again.
        redirectJob?.apply {
            this()
            redirectJob = null
        }
    }

    /**
     * Migrate data from legacy app
     */
    private fun migrateAndroidLegacyApp() {
        splashViewModel.migrateAndroidLegacyApp()
    }

    /**
     * Initialize the button that allow the main offline shortcut. This button is used to access
     * "Mes téléchargements" page.
     */
    private fun setOfflineShortcutButton() {
        gotoDownloadsButton.setOnClickListener {
            // Unlike redirect, this path does not call finish, so the splash screen stays in the
            // back stack.
            splashViewModel.abort()
            val myDownloadsPageRedirection = Destination.HomePageDestination.Builder().forMyDownloadsPageRedirection()
            val intent = Actions.openDestination(this, myDownloadsPageRedirection)
            startActivity(intent)
            splashViewModel.trackClickOnMyDownloadsEvent()
        }
    }

}
