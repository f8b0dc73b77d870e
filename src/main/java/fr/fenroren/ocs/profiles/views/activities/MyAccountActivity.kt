package fr.fenroren.ocs.profiles.views.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.MyAccountViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity for displaying customer account information
 * This activity displays provider-specific information and account management options
 */
class MyAccountActivity : AbstractActivity() {

    private val LOG_TAG = MyAccountActivity::class.java.name
    private val myAccountViewModel: MyAccountViewModel by viewModel()
    private val logger: Logger = get()
    private val imageLoaderHelper: ImageLoaderHelper = get()

    // Layout components bound directly
    val backButton: View by bind(R.id.include_layout_button_back)
    val providerLogo: ImageView by bind(R.id.provider_logo_image_view)
    val infoTextView: TextView by bind(R.id.my_account_info_text)
    val returnButton: View by bind(R.id.return_button)
    val customAreaButton: View by bind(R.id.customer_area_button)
    val helpButton: View by bind(R.id.help_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_account)
        
        // Get provider from intent
        val provider = intent.getParcelableExtra<Provider?>(Destination.MyAccountDestination.EXTRA_PROVIDER_KEY)
        // With no provider extra, nothing is set up: no button gets a click listener and no
        // provider text or logo is shown.
        provider?.let {
            setupUI(it)
        }
    }

    /**
     * Setup the user interface with provider information
     */
    private fun setupUI(provider: Provider) {
        setupBackButton()
        setupProviderLogo(provider)
        setupInfoText(provider)
        setupReturnButton(provider)
        setupCustomAreaButton(provider)
        observeHelpUrl()
    }

    /**
     * Setup back button click listener
     */
    private fun setupBackButton() {
        backButton.setOnClickListener { finish() }
    }

    /**
     * Setup provider logo if available
     */
    private fun setupProviderLogo(provider: Provider) {
        val logoUrl = provider.bigImageUrl.ifEmpty { provider.imageUrl }
        if (logoUrl.isNotEmpty()) {
            imageLoaderHelper.loadImage(logoUrl, providerLogo)
        }
    }

    /**
     * Setup information text with provider name
     */
    private fun setupInfoText(provider: Provider) {
        // The provider name is substituted by getString before String.format runs.
        val formattedText = String.format(getString(R.string.provider_my_account_info, provider.name))
        // Direct UI update - no LiveData needed
        infoTextView.text = formattedText
    }

    /**
     * Setup return button based on provider URL availability
     */
    private fun setupReturnButton(provider: Provider) {
        // The return button and the customer area button are mutually exclusive. An empty
        // urlAccount shows only the return button, and a non-empty one shows only the customer
        // area button.
        if (provider.urlAccount.isEmpty()) {
            returnButton.visibility = View.VISIBLE
            returnButton.setOnClickListener { finish() }
        } else {
            returnButton.visibility = View.GONE
        }
    }

    /**
     * Setup customer area button to open the provider account URL in the browser
     */
    private fun setupCustomAreaButton(provider: Provider) {
        if (provider.urlAccount.isNotEmpty()) {
            customAreaButton.visibility = View.VISIBLE
            customAreaButton.setOnClickListener {
                startActivity(Actions.openNativeBrowser(provider.urlAccount))
            }
            
        } else {
            customAreaButton.visibility = View.GONE
        }
    }

    /**
     * Observe help URL from ViewModel and setup help button
     */
    private fun observeHelpUrl() {
        // The observer is tied to this activity's lifecycle, so it is registered once here. Each
        // emitted URL replaces the help button's click listener. Until the first emission, the
        // help button does nothing.
        myAccountViewModel.helpUrlLiveData.observe(this, Observer<String> { helpUrl ->
            helpButton.setOnClickListener {
                startActivity(Actions.openNativeBrowser(helpUrl))
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including returning from the browser, so the help URL may be
        // emitted again and the listener rebound.
        myAccountViewModel.initLiveDatas()
    }
}
