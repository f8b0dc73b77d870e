/*
 * Hosts a web page used to edit, import or select a profile, and turns the page's callback URLs
 * into view model actions. onCreate reads the request type, the selection flag and an external id
 * from the launching intent, then asks the view model for web view parameters. When those arrive,
 * the WebView is configured and the body is posted to the URL. Navigations to one of three
 * callback prefixes are intercepted and, depending on the request type, refresh the current
 * profile, fetch and select a profile by id, show an error popup or close. The view model's
 * LiveData then opens a destination or reports errors back here.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.profiles.OrangeWebViewParams
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.RequestType
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.OrangeWebViewModel

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrangeWebViewActivity : AbstractActivity() {

    /**
     * Tag passed to every logger call in this activity; it is the fully qualified class name.
     */
    private val LOG_TAG = OrangeWebViewActivity::class.java.name

    /**
     * Resolved from the Koin container when the activity is constructed, while the view model is
     * created lazily by the viewModel() delegate and kept across configuration changes.
     */
    private val logger: Logger = get()
    private val orangeWebViewModel: OrangeWebViewModel by viewModel()
    private val popupFactory: PopupFactory = get()

    // Request type and selection mandatory are retrieved in onCreate of this activity
    private var requestType: RequestType = RequestType.NONE
    /**
     * The default of true keeps the back button disabled unless the intent explicitly passes
     * false; setupApiUrl overwrites it.
     */
    private var isSelectionMandatory = true

    // View binding
    private val webView: WebView by bind(R.id.webview)

    // ------------------------------------------------------------------------------------------------------
    //              ACTIVITY METHODS
    // ------------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orange_webview)

        // Every observer is attached before setupApiUrl starts the web view parameter request.
        observeDestinationChange()
        observeProfileUpdate()
        setupFetchAndSelectByExternalIdObservers()
        setupApiUrl()
        observeCommonUiEvents()
    }

    // ------------------------------------------------------------------------------------------------------
    //              SETUP METHODS
    // ------------------------------------------------------------------------------------------------------

    private fun observeDestinationChange() {
        orangeWebViewModel.destinationLiveData.observe(
            this,
            object : Observer<Destination> {
                // Any destination the view model emits, including the one from
                // redirectToDefaultDestination, is opened and this activity is finished.
                override fun onChanged(destination: Destination) {
                    startActivity(Actions.openDestination(this@OrangeWebViewActivity, destination))
                    finish()
                }
            }
        )
    }

    private fun observeProfileUpdate() {
        orangeWebViewModel.updateProfileLiveData.observe(
            this,
            object : Observer<Output<Profile>> {
                override fun onChanged(output: Output<Profile>?) {
                    // On failure the profile selection screen opens with CLEAR_TOP, so if that
                    // screen is already in the task, every activity above it is cleared. Any other
                    // output, including null, asks for the default destination, which reaches
                    // observeDestinationChange.
                    if (output is Output.Error) {
                        val intent = Actions.openDestination(
                            this@OrangeWebViewActivity,
                            Destination.ProfileSelectionDestination(true, true, true, "")
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    } else {
                        orangeWebViewModel.redirectToDefaultDestination()
                    }
                }
            }
        )
    }

    private fun setupFetchAndSelectByExternalIdObservers() {
        // fetchAndSelectByExternalIdLiveData
        orangeWebViewModel.fetchAndSelectByExternalIdLiveData.observe(
            this,
            object : Observer<Output<Profile>> {
                override fun onChanged(output: Output<Profile>?) {
                    if (output is Output.Error) {
                        // An error hides the indicator shown by selectProfile and keeps the user
                        // on the page with a popup, while success or null redirects to the default
                        // destination.
                        uiLiveDataHolder.hideLoadingLiveData.value = true
                        onError()
                    } else {
                        orangeWebViewModel.redirectToDefaultDestination()
                    }
                }
            }
        )
    }

    private fun setupApiUrl() {
        // A missing extra falls back to NONE. Under NONE, the OK callback only returns true and
        // the cancel callback finishes the activity.
        requestType = intent.getSerializableExtra(
            Destination.ProfileSelectionDestination.EXTRA_REQUEST_TYPE
        ) as RequestType? ?: RequestType.NONE

        isSelectionMandatory = intent.getBooleanExtra(
            Destination.ProfileSelectionDestination.EXTRA_IS_SELECTION_MANDATORY,
            true
        )

        // Empty when the extra is absent, and passed with the request type to build the
        // parameters.
        val externalId: String =
            intent.getStringExtra(Destination.ProfileSelectionDestination.EXTRA_EXTERNAL_ID) ?: ""

        orangeWebViewModel.webViewParamsLiveData.observe(
            this,
            object : Observer<OrangeWebViewParams> {
                override fun onChanged(params: OrangeWebViewParams?) {
                    // The WebView is configured each time parameters are emitted, right before the
                    // POST, so its settings and clients are in place before the page loads.
                    setupWebview()
                    loadUrl(params!!)
                }
            }
        )
        orangeWebViewModel.initWebViewParamsLiveData(requestType, externalId)
    }

    private fun setupWebview() {
        CookieManager.getInstance().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookie control exists only from Lollipop (API 21), so older versions
                // skip this call.
                setAcceptThirdPartyCookies(webView, true)
            }
        }
        WebView.setWebContentsDebuggingEnabled(false)
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        webView.settings.apply {
            // Overview mode together with a wide viewport fits the page width to the screen;
            // JavaScript, DOM storage and database storage are enabled for the hosted page.
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
            webView.settings.databaseEnabled = true
            // Database files go to a databases folder next to the files directory. For example,
            // with filesDir at /data/data/<package>/files, the path becomes
            // /data/data/<package>/databases/.
            webView.settings.databasePath = this@OrangeWebViewActivity.filesDir.parentFile.path
                .toString() + "/databases/"
        }
        webView.webViewClient = object : WebViewClient() {

            // Android calls the String overload before API 24 and the request overload from API 24
            // on. Both overloads share one handler, and returning true stops the WebView from
            // loading the URL.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                logger.d(LOG_TAG, "shouldOverrideUrlLoading :: url=$url")
                return handleShouldOverrideUrlLoading(Uri.parse(url))
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                logger.d(LOG_TAG, "shouldOverrideUrlLoading :: url=${request?.url?.toString()}")
                return handleShouldOverrideUrlLoading(request?.url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                logger.d(LOG_TAG, "onPageStarted :: url=$url")
                // Every page start shows the loading indicator and every page finish hides it, so
                // each redirect toggles it once.
                uiLiveDataHolder.showLoadingLiveData.value = true
                super.onPageStarted(view, url, null)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                logger.d(LOG_TAG, "onPageFinished :: url=$url")
                uiLiveDataHolder.hideLoadingLiveData.value = true
                super.onPageFinished(view, url)
            }
        }
        webView.webChromeClient = WebChromeClient()
    }

    private fun loadUrl(orangeWebViewParams: OrangeWebViewParams) {
        val url = orangeWebViewParams.url
        val body = orangeWebViewParams.body
        // The page is loaded with a POST whose body is the body string encoded as UTF-8 bytes.
        webView.postUrl(url, body.toByteArray(Charsets.UTF_8))
    }

    /**
     * @param uri Uri checked against the callback URLs of the web page.
     * @return boolean - true if URL has been overridden
     */
    private fun handleShouldOverrideUrlLoading(uri: Uri?): Boolean {

        // A null URI becomes an empty string, which matches no prefix, so the handler returns
        // false and the WebView loads it.
        val path = uri?.toString() ?: ""

        if (path.startsWith(PATH_OK)) {
            // After an import, as after an edit, the current profile is refreshed: with none
            // selected yet, the selection page opens.
            if (requestType == RequestType.EDIT || requestType == RequestType.IMPORT) {
                updateCurrentProfile()
            } else if (requestType == RequestType.SELECT) {
                // A missing externalId parameter sends an empty id to the view model.
                selectProfile(uri?.getQueryParameter("externalId") ?: "")
            }

            return true // URL was overridden.
        } else if (path.startsWith(PATH_KO)) {
            // The popup is shown over the page, and the activity stays open.
            onError()
            return true // URL was overridden.
        } else if (path.startsWith(PATH_CANCEL)) {
            // EDIT and SELECT refresh the current profile, whose result either redirects or opens
            // the selection screen, while IMPORT and NONE simply close.
            when (requestType) {
                RequestType.EDIT,
                RequestType.SELECT -> updateCurrentProfile()
                else -> finish()
            }
            return true // URL was overridden.
        }
        return false // URL was not overridden.
    }

    private fun updateCurrentProfile() {
        // The loading indicator is shown first, and observeProfileUpdate hands the result on to a
        // redirect or to the selection screen.
        uiLiveDataHolder.showLoadingLiveData.value = true
        orangeWebViewModel.updateCurrentProfile()
    }

    private fun selectProfile(selectedExternalId: String) {
        // The result arrives in the fetch-and-select observer, which hides this indicator only on
        // error.
        uiLiveDataHolder.showLoadingLiveData.value = true
        orangeWebViewModel.fetchAndSelectProfileByExternalId(selectedExternalId)
    }

    private fun onError() {
        // show error pop-up
        val errorMessage = getString(R.string.default_error_message)
        // The popup always carries the default error message and offers no retry here.
        val popup = popupFactory.createPopupInfo(
            this, message = errorMessage
        )
        popup.show()
    }

    override fun onBackPressed() {
        // When selection is optional, back steps through the web history. On the first page it
        // refreshes the current profile through the view model without showing the loading
        // indicator. When selection is mandatory, back is only logged.
        if (!isSelectionMandatory) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                orangeWebViewModel.updateCurrentProfile()
            }
        } else {
            logger.e(LOG_TAG, "Selection is mandatory. Back button is disabled.")
        }
    }

    companion object {
        /**
         * These callback prefixes are intercepted in handleShouldOverrideUrlLoading and never
         * loaded in the WebView.
         */
        private const val PATH_OK = "https://android/ok"
        private const val PATH_KO = "https://android/ko"
        private const val PATH_CANCEL = "https://android/cancel"
    }
}
