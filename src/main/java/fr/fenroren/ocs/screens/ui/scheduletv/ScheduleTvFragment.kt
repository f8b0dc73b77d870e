/*
 * The fragment's view is a bare WebView whose client sorts links: links of the app's scheme go to
 * the view model, and any other link loads in place. The view model drives the page through two
 * LiveData, the schedule URL to load and the content link to open. initScheduleUrl is called only
 * after both observers are registered.
 */
package fr.fenroren.ocs.screens.ui.scheduletv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.screens.AbstractScreenActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Schedule TV page: the TV guide web page of the configuration's "epg" link. A link of the app's
 * scheme tapped in it opens that content's page; a guide that fails to load leads to the error
 * page, whose retry comes back here.
 */
class ScheduleTvFragment : Fragment() {

    private val scheduleTvViewModel: ScheduleTvViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Returning false lets the WebView load any link of another scheme itself.
                    if (request.url.scheme != DeeplinkHelper.SCHEME) {
                        return false
                    }
                    scheduleTvViewModel.redirectToDetailContent(request.url)
                    // Returning true stops the WebView from loading a scheme it cannot handle.
                    return true
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    // Errors of subresources such as images are ignored; only a failed page load
                    // leaves for the error page.
                    if (request.isForMainFrame) {
                        (activity as? AbstractScreenActivity)?.redirectToErrorFragment(scheduleTvViewModel.getRetryBundle())
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the observers stop with the view and are not registered
        // twice when the view is recreated.
        scheduleTvViewModel.scheduleUrlLiveData.observe(viewLifecycleOwner, Observer {
            (view as WebView).loadUrl(it)
        })
        scheduleTvViewModel.contentDetailLinkLiveData.observe(viewLifecycleOwner, Observer {
            (activity as? AbstractScreenActivity)?.redirectToDetailContent(it)
        })
        scheduleTvViewModel.initScheduleUrl()
    }

    override fun onStart() {
        super.onStart()
        // Records the screen view on every start, including when the user comes back from another
        // screen.
        scheduleTvViewModel.trackScheduleTVScreenView()
    }
}
