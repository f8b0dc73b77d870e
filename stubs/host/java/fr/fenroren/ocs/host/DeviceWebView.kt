// Stand-in for the device's web view (a shadow of WebView, named in @Config): a plain browser of HTML pages, no renderer.
package fr.fenroren.ocs.host

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches the page the app loads (loadUrl) or posts (postUrl) over HTTP(S) when the device lets
 * time pass ([browse]), and follows its redirects. Each navigation a browser hands to the app
 * (a redirect, a followed link, a sent form) goes first to the app's WebViewClient
 * (shouldOverrideUrlLoading); pages get onPageStarted and onPageFinished. A page shows its texts;
 * a user fills its form fields by name ([type]) and presses its links and buttons by text ([press]).
 */
@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {

    private class Request(val url: String, val body: ByteArray?)

    private class Form(val action: String, val method: String, val fields: MutableMap<String, String>, val buttons: List<String>)

    private var pending: Request? = null
    private var url = ""
    private var texts = emptyList<String>()
    private var links = emptyList<Pair<String, String>>()
    private var forms = emptyList<Form>()

    private val webView: WebView get() = realView as WebView

    @Implementation
    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        pending = Request(url.orEmpty(), null)
    }

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        super.loadUrl(url, null)
        pending = Request(url, postData)
    }

    /** Loads what the app asked for since the last call, if anything. */
    fun browse() {
        val request = pending ?: return
        pending = null
        navigate(request, handedToApp = false)
    }

    /** The page's visible texts. */
    fun texts(): List<String> = texts

    fun hasField(name: String) = forms.any { name in it.fields }

    /** Types [value] into the field named [name] of a form of the page. */
    fun type(name: String, value: String) {
        forms.first { name in it.fields }.fields[name] = value
    }

    fun canPress(text: String) = link(text) != null || form(text) != null

    /** Follows the link or sends the form whose link or button shows [text]. */
    fun press(text: String) {
        link(text)?.let {
            navigate(Request(resolve(it.second), null), handedToApp = true)
            return
        }
        val form = form(text)!!
        val query = form.fields.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val target = resolve(form.action)
        navigate(
            if (form.method == "post") Request(target, query.toByteArray()) else Request("$target?$query", null),
            handedToApp = true
        )
    }

    private fun link(text: String) = links.firstOrNull { it.first.equals(text, ignoreCase = true) }

    private fun form(text: String) = forms.firstOrNull { f -> f.buttons.any { it.equals(text, ignoreCase = true) } }

    private fun resolve(link: String): String = URI(url).resolve(link).toString()

    private fun navigate(first: Request, handedToApp: Boolean) {
        var request = first
        var toApp = handedToApp
        var redirect = false
        while (true) {
            if (toApp && webViewClient?.shouldOverrideUrlLoading(webView, request(request.url, redirect)) == true) {
                return
            }
            if (!request.url.startsWith("http")) {
                show(request.url, "<p>Page not available: ${request.url}</p>")
                return
            }
            webViewClient?.onPageStarted(webView, request.url, null)
            val connection = URL(request.url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            val location = connection.getHeaderField("Location")
            if (code in 300..399 && location != null) {
                request = Request(URI(request.url).resolve(location).toString(), null)
                toApp = true
                redirect = true
                continue
            }
            val html = (if (code >= 400) connection.errorStream else connection.inputStream)?.use { it.reader().readText() }
            show(request.url, html.orEmpty())
            webViewClient?.onPageFinished(webView, request.url)
            return
        }
    }

    private fun request(url: String, redirect: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = redirect
        override fun hasGesture() = !redirect
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun show(url: String, html: String) {
        this.url = url
        val body = html.replace(Regex("(?is)<(head|script|style)\\b.*?</\\1>"), "")
        texts = body.split(Regex("<[^>]*>")).map { unescape(it).trim() }.filter { it.isNotEmpty() }
        links = Regex("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").findAll(body)
            .map { text(it.groupValues[2]) to unescape(it.groupValues[1]) }.toList()
        forms = Regex("(?is)<form([^>]*)>(.*?)</form>").findAll(body).map { form ->
            val fields = LinkedHashMap<String, String>()
            Regex("(?is)<input([^>]*)>").findAll(form.groupValues[2]).forEach { input ->
                attribute(input.groupValues[1], "name")?.let { fields[it] = attribute(input.groupValues[1], "value").orEmpty() }
            }
            val buttons = Regex("(?is)<button[^>]*>(.*?)</button>").findAll(form.groupValues[2]).map { text(it.groupValues[1]) }.toList()
            Form(attribute(form.groupValues[1], "action") ?: url, (attribute(form.groupValues[1], "method") ?: "get").lowercase(), fields, buttons)
        }.toList()
    }

    private fun attribute(tag: String, name: String): String? =
        Regex("(?i)\\b$name=\"([^\"]*)\"").find(tag)?.let { unescape(it.groupValues[1]) }

    private fun text(html: String) = unescape(html.replace(Regex("<[^>]*>"), "")).trim()

    private fun unescape(text: String) =
        text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
}
