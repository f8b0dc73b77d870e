/*
 * Shows an error screen whose two buttons hand control back to the hosting activity: one retries
 * the previous navigation and the other goes to the downloads destination. onCreateView inflates
 * the layout and stores the four views before wiring the listeners, so the lateinit fields are set
 * before any click can reach them.
 */
package fr.fenroren.ocs.screens.ui.errors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R

class ErrorFragment : Fragment() {

    private lateinit var errorTitleView: FontTextView
    private lateinit var errorDescriptionView: FontTextView
    private lateinit var retryButton: View
    private lateinit var redirectDownloadsButton: View

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_error, container, false)
        errorTitleView = view.findViewById(R.id.error_title)
        errorDescriptionView = view.findViewById(R.id.error_description)
        retryButton = view.findViewById(R.id.retry_button)
        redirectDownloadsButton = view.findViewById(R.id.redirect_downloads_button)

        setupRetryButton()
        setupRedirectDownloadsButton()

        return view
    }

    private fun setupRetryButton() {
        retryButton.setOnClickListener {
            // A click does nothing when the fragment has no arguments or its host is not an
            // AbstractScreenActivity, while fromBundle throws if the arguments lack a non-null
            // "retryBundle".
            arguments?.let {
                val args = ErrorFragmentArgs.fromBundle(it)
                (activity as? AbstractScreenActivity)?.retryRedirection(args.retryBundle)
            }
        }
    }

    private fun setupRedirectDownloadsButton() {
        redirectDownloadsButton.setOnClickListener {
            (activity as? AbstractScreenActivity)?.redirectToMyDownloadsDestination()
        }
    }
}
