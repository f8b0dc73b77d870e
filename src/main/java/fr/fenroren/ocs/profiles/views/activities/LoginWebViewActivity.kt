package fr.fenroren.ocs.profiles.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.navigation.Extras
import fr.fenroren.ocs.navigation.Results
import fr.fenroren.ocs.profiles.R
import org.koin.android.ext.android.get

class LoginWebViewActivity : AbstractActivity() {

    private val LOG_TAG = LoginWebViewActivity::class.java.name
    private val logger: Logger = get()
    val closeButton by bind<View>(R.id.close_button)
    val webView by bind<WebView>(R.id.webview)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_webview)

        setupCloseButton()

        // A missing extra becomes an empty string, so a null extra and "" both skip the WebView
        // setup.
        val url = intent.getStringExtra(Extras.EXTRA_URL) ?: ""
        if (url.isNotEmpty()) {
            setupWebview()
            webView.loadUrl(url)
        }

        observeCommonUiEvents()
    }

    private fun setupCloseButton() {
        // Finishing here sets no result, so the caller receives Android's default RESULT_CANCELED.
        this.closeButton.setOnClickListener { finish() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebview() {
        val cookieManager = CookieManager.getInstance()
        // setAcceptThirdPartyCookies exists only from API 21, so older devices keep the default
        // cookie policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this.webView, true)
        }
        WebView.setWebContentsDebuggingEnabled(false)
        this.webView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        this.webView.settings.loadWithOverviewMode = true
        this.webView.settings.useWideViewPort = true
        this.webView.settings.javaScriptEnabled = true
        this.webView.settings.domStorageEnabled = true
        this.webView.webViewClient = object : WebViewClient() {

            @SuppressLint("all")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                logger.d(LOG_TAG, "shouldOverrideUrlLoading :: url=$url")
                // A null URL becomes "", which never matches the scheme, so the WebView loads
                // normally.
                val result = handleShouldOverrideUrlLoading(url ?: "")
                // Returning true stops the WebView from loading the URL, and finishing right after
                // delivers the result set by the handler.
                if (result) {
                    finish()
                }
                return result
            }

            @SuppressLint("all")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                logger.d(
                    LOG_TAG,
                    "shouldOverrideUrlLoading :: url=${request?.url?.toString()}"
                )
                // A null request or URL falls through as "" and is not intercepted.
                val url = request?.url?.toString() ?: ""
                val result = handleShouldOverrideUrlLoading(url)
                if (result) {
                    finish()
                }
                return result
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                logger.d(LOG_TAG, "onPageStarted :: url=$url")
                // Showing and hiding use two separate LiveData flags, each set to true, rather
                // than one boolean.
                this@LoginWebViewActivity.uiLiveDataHolder.showLoadingLiveData.value = true
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                logger.d(LOG_TAG, "onPageFinished :: url=$url")
                this@LoginWebViewActivity.uiLiveDataHolder.hideLoadingLiveData.value = true
                super.onPageFinished(view, url)
            }
        }
        this.webView.webChromeClient = WebChromeClient()
    }

    private fun handleShouldOverrideUrlLoading(url: String): Boolean {
        // If our custom url scheme is used
        if (url.startsWith("ocsgo://")) {
            val data = Intent()
            data.putExtra(Extras.EXTRA_AUTH_URI, url)
            logger.d(LOG_TAG, "Authentication :: set result uri : $url")
            // setResult only records the result; the caller that receives true is responsible for
            // finishing.
            setResult(Results.RESULT_FROM_LOGIN_TO_SIGNIN, data)
            return true
        }
        // Returning false lets the WebView load every other URL itself.
        return false
    }
}
