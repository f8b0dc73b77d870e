/*
 * Runs a sign-in screen where the user picks a provider from a spinner, opens a login web view for
 * that provider, and hands the auth URI that comes back to SignInViewModel to check. onCreate
 * registers the observers on the view model's LiveData once. onStart sets the button handlers
 * again and reloads the providers each time the screen becomes visible, showing a loading state
 * that the provider or error observer then hides. A checked URI produces a destination, which
 * resets the attempt counter, opens that destination and finishes this activity. The view model's
 * attempt counter decides whether the help section is shown.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner

import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.navigation.Extras
import fr.fenroren.ocs.navigation.Requests
import fr.fenroren.ocs.navigation.Results
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.models.DefaultMessageProvider
import fr.fenroren.ocs.profiles.viewmodels.SignInViewModel
import fr.fenroren.ocs.profiles.views.adapters.ProviderAdapter

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignInActivity : AbstractActivity() {
    private val LOG_TAG = SignInActivity::class.java.name
    /**
     * Spinner index of the last chosen entry, with 0 meaning none chosen; setupProviderSpinner
     * uses it to restore the choice after the providers are reloaded. For example, if entry 2 was
     * picked before opening the login web view, the reload in onStart selects entry 2 again.
     */
    private var selectedPosition = 0

    private val signInViewModel by viewModel<SignInViewModel>()
    private val logger: Logger = get()
    private val imageLoaderHelper: ImageLoaderHelper = get()
    private val popupFactory: PopupFactory = get()

    val closeButton: View by bind(R.id.close_button)
    val providerSpinner: AppCompatSpinner by bind(R.id.provider_spinner)
    val loginButton: View by bind(R.id.login_button)
    val helpLayout: View by bind(R.id.help_layout)
    val supportButton: View by bind(R.id.support_button)
    val contactUsButton: View by bind(R.id.contact_us_button)
    val trackingSettingsButton: View by bind(R.id.tracking_settings_button)

    /**
     * Each getter reads its string from resources when it is accessed. The object is passed to the
     * view model with the provider request.
     */
    private val defaultMessageProvider = object : DefaultMessageProvider {
        override val adultToChildDefaultMessage: String get() = getString(R.string.default_message_adult_to_child)
        override val errorDefaultMessage: String get() = getString(R.string.default_error_message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        observeErrorMessage()
        observeProviders()
        observeCheckAuthResult()
        observeSupportUrl()
        observeContactUrl()
        observeCommonUiEvents()

        signInViewModel.trackSignInScreenView()
    }

    private fun observeErrorMessage() {
        signInViewModel.errorMessageLiveData.observe(this, { errorMessage ->
            popupFactory.createPopupInfo(this, message = errorMessage).show()
            // Loading is hidden here as well as in observeProviders, so an error also ends the
            // loading state started in loadPage.
            uiLiveDataHolder.hideLoadingLiveData.value = true
        })
    }

    private fun observeProviders() {
        signInViewModel.providersLiveData.observe(this, { providers ->
            setupProviderSpinner(providers)
            uiLiveDataHolder.hideLoadingLiveData.value = true
        })
    }

    private fun setupProviderSpinner(providers: List<Provider>) {
        // A new adapter is set on every emission of the providers LiveData, which is why the
        // earlier selection is restored below.
        providerSpinner.adapter = ProviderAdapter(this, imageLoaderHelper, providers)
        providerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The first entry is not a provider that can be signed in with
                if (position != 0) {
                    // The login button is only visible while a real provider is selected, which
                    // the cast in setupLoginButton depends on.
                    loginButton.visibility = View.VISIBLE
                    selectedPosition = position
                } else {
                    loginButton.visibility = View.GONE
                    selectedPosition = 0
                }
            }
        }
        // Position 0 is skipped because it is neither a provider nor a choice worth restoring.
        if (selectedPosition > 0) {
            providerSpinner.setSelection(selectedPosition)
        }
    }

    private fun observeCheckAuthResult() {
        signInViewModel.signInDestinationLiveData.observe(this, { destination ->
            signInViewModel.setNbSignInAttempt(0)
            val intent = Actions.openDestination(this, destination)
            startActivity(intent)
            // Finishing removes the sign-in screen, so back from the destination does not return
            // here.
            finish()
        })
    }

    private fun observeSupportUrl() {
        // The support button gets its click handler only once a URL has been emitted, and each new
        // emission replaces the handler.
        signInViewModel.ocsSupportUrlLiveData.observe(this, { ocsSupportUrl ->
            supportButton.setOnClickListener {
                val intent = Actions.openNativeBrowser(ocsSupportUrl)
                startActivity(intent)
            }
        })
    }

    private fun observeContactUrl() {
        signInViewModel.ocsContactUrlLiveData.observe(this, { ocsContactUsUrl ->
            contactUsButton.setOnClickListener {
                val intent = Actions.openNativeBrowser(ocsContactUsUrl)
                startActivity(intent)
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so the help section reflects the attempts counted before the
        // login web view was opened.
        setupHelpLayout()
        setupCloseButton()
        setupLoginButton()
        setupTrackingSettingsButton()

        loadPage()
    }

    private fun loadPage() {
        // The view model is initialised first, then loading is shown, then providers are
        // requested; the provider or error observer clears the loading state.
        signInViewModel.initLiveDatas()
        uiLiveDataHolder.showLoadingLiveData.value = true

        signInViewModel.getProvidersLiveData(defaultMessageProvider)
    }

    @Suppress("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login screen's result code is handled. If the extra is missing, an empty string
        // is still passed to checkAuthUri together with the resolved error title and message.
        if (resultCode == Results.RESULT_FROM_LOGIN_TO_SIGNIN) {
            val authUri = data?.getStringExtra(Extras.EXTRA_AUTH_URI) ?: ""
            logger.d(LOG_TAG, "auth uri received")
            val defaultErrorTitle = getString(R.string.default_error_title)
            val defaultErrorMessage = getString(R.string.default_error_message)
            signInViewModel.checkAuthUri(authUri, defaultErrorTitle, defaultErrorMessage)
        }
    }

    private fun setupHelpLayout() {
        // For example, after one tap on the login button the count is 1, so help is shown when the
        // screen starts again.
        if (signInViewModel.getNbSignInAttempt() > 0) {
            helpLayout.visibility = View.VISIBLE
        } else {
            helpLayout.visibility = View.GONE
        }
    }

    private fun setupCloseButton() {
        closeButton.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupLoginButton() {
        loginButton.setOnClickListener {
            val provider = providerSpinner.selectedItem as Provider
            val intent = Actions.openLoginWebView(this, provider.authUrl)
            @Suppress("deprecation")
            startActivityForResult(intent, Requests.REQUEST_FROM_SIGNIN_TO_LOGIN)
            // The counter is raised right after the login screen is launched, so the following
            // onStart sees a value above 0.
            signInViewModel.setNbSignInAttempt(signInViewModel.getNbSignInAttempt() + 1)
        }
    }

    private fun setupTrackingSettingsButton() {
        trackingSettingsButton.setOnClickListener {
            val intent = Actions.openDestination(
                this, Destination.TrackingSettingsDestination()
            )
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The close button also ends up here, so the deeplink is deleted on either way of leaving.
        signInViewModel.deleteDeeplink()
    }
}
