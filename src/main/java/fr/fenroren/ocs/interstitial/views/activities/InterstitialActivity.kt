/*
 * Shows an interstitial read from a parcelable Intent extra, then leaves either for a default
 * destination or for the content it links to. When the extra is missing, the observers start in
 * exit mode, so the first selected-profile emission sends the user straight to the default
 * destination. When the data is present and valid, the interstitial is consumed and displayed, and
 * the profile emission starts a skip countdown. That countdown is paused and resumed with the
 * activity lifecycle. The activity navigates, then finishes, whenever destinationLiveData emits;
 * the follow button instead stores a deeplink and opens the deeplink router directly.
 */
package fr.fenroren.ocs.interstitial.views.activities

import android.animation.Animator
import android.os.Bundle
import android.view.View.GONE
import android.widget.ImageView
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.ProgressButton
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.interstitial.R
import fr.fenroren.ocs.interstitial.viewmodels.InterstitialViewModel
import fr.fenroren.ocs.navigation.Actions
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class InterstitialActivity : AbstractActivity() {

    private val LOG_TAG = InterstitialActivity::class.java.name
    private val interstitialViewModel: InterstitialViewModel by viewModel()
    private val imageLoaderHelper: ImageLoaderHelper = get()
    private val logger: Logger = get()

    private val interstitialPicture: ImageView by bind(R.id.interstitialPicture)
    private val skipButton: ProgressButton by bind(R.id.skip_interstitial)
    private val followButton: FontButton by bind(R.id.follow_interstitial)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interstitial)
        // getParcelableExtra returns null when the Intent carries no such extra, which is the case
        // that selects exit mode.
        val interstitial: Interstitial? =
            intent.getParcelableExtra(Destination.InterstitialDestination.EXTRA_INTERSTITIAL_KEY)
        setupObservers(interstitial == null)
        // init runs only after the observers exist, so they already listen for whatever it leads
        // to.
        interstitialViewModel.init()
        if (interstitial != null) {
            interstitialViewModel.setValues(interstitial)
            // consumeInterstitial and displayInterstitial run only for data that passes the check.
            if (interstitialViewModel.checkInterstitialIntegrity()) {
                interstitialViewModel.consumeInterstitial()
                displayInterstitial()
            } else {
                logger.e(LOG_TAG, "interstitial data is invalid, redirecting to screen")
                // Invalid data swaps the observers for exit-mode ones, so the pending profile load
                // leads to the default destination instead, once.
                interstitialViewModel.selectedProfileLiveData.removeObservers(this)
                // Both observers must be removed before the second setupObservers call, otherwise
                // the old and new observers would both react to one emission, for example starting
                // two activities for a single destination.
                interstitialViewModel.destinationLiveData.removeObservers(this)
                setupObservers(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops the timer from expiring while the screen is not in the foreground.
        skipButton.pauseCountDown()
    }

    override fun onResume() {
        super.onResume()
        skipButton.resumeCountDown()
    }

    private fun setupObservers(exit: Boolean) {
        // The emitted profile itself is ignored; the emission only acts as the trigger to exit or
        // to start the countdown.
        interstitialViewModel.selectedProfileLiveData.observe(this, {
            if (exit) {
                exitInterstitialToHome()
            } else {
                setupSkipButton()
            }
        })

        interstitialViewModel.destinationLiveData.observe(this, { destination ->
            startActivity(
                Actions.openDestination(
                    this,
                    destination
                )
            )
            finish()
        })
    }

    private fun setupSkipButton() {
        skipButton.setText(getString(R.string.skip))
        skipButton.setOnClickListener {
            logger.d(LOG_TAG, "interstitial SKIPPED, redirecting to screen")
            exitInterstitialToHome()

        }
        // The countdown length comes from the view model; reaching its end without a cancel exits
        // exactly like a tap on skip.
        skipButton.startCountDown(interstitialViewModel.getInterstitialDurationMillis(),
            object : Animator.AnimatorListener {
                // cancel() also ends the animator; a countdown replaced by a new one must not exit.
                private var isCanceled = false

                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (isCanceled) return
                    exitInterstitialToHome()
                    logger.d(LOG_TAG, "Button timer end is reached")
                }

                override fun onAnimationCancel(animation: Animator) {
                    isCanceled = true
                }
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    private fun displayInterstitial() {
        setupInterstitialPicture()
        setupFollowButton()
        interstitialViewModel.trackInterstitialScreenView()
    }

    private fun setupInterstitialPicture() {
        // With no image URL, nothing is loaded into the picture view.
        interstitialViewModel.getImageUrl()?.let { imageLoaderHelper.loadImage(it, interstitialPicture) }
    }

    private fun setupFollowButton() {
        // Without a detail link there is nothing to follow, so the button is removed from the
        // layout with GONE rather than hidden.
        if (interstitialViewModel.isDetailLinkPresent()) {
            followButton.text =
                interstitialViewModel.getButtonTitle(
                    getString(R.string.watch_now))
            followButton.setOnClickListener { exitInterstitialToContent() }
        } else {
            followButton.visibility = GONE
        }
    }

    private fun exitInterstitialToHome() {
        logger.d(LOG_TAG, "exitInterstitialToHome")
        // The SKIP label is recorded for a tap on skip, for the countdown ending, and for the
        // exit-mode redirect alike.
        interstitialViewModel.trackEvent(TrackingConstants.EventLabel.SKIP.value)
        interstitialViewModel.redirectToDefaultDestination()
    }

    private fun exitInterstitialToContent() {
        logger.d(LOG_TAG, "interstitial FOLLOWED, converting Interstitial as deeplink and redirecting to screen")
        // The deeplink is stored before RouteDeeplinksDestination is started; the Intent itself
        // carries no interstitial data.
        interstitialViewModel.convertAndStoreInterstitialAsDeeplink()
        interstitialViewModel.trackEvent(TrackingConstants.EventLabel.ACTION.value)
        startActivity(
            Actions.openDestination(
                this,
                Destination.RouteDeeplinksDestination()
            )
        )
        // Finishing means Back from the content does not reopen the interstitial.
        finish()
    }
}
