package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip

import android.view.View

/**
 * Interactor of the overlay view (skip button)
 * displayed over the player and managing actions displayed on this view
 */
interface SkipInteractor {

    /**
     * Transform the interactor into nothing/not visible
     */
    fun hide()

    /**
     * Hide the inactivity warning
     */
    fun hideInactivityWarning()

    /**
     * Transform the interactor into visible widget
     *
     * @param applyOnStopButton whether the transition also applies to the stop button
     */
    fun show(applyOnStopButton: Boolean)

    /**
     * Show the inactivity warning
     */
    fun showInactivityWarning()

    /**
     * Fade the interactor in
     *
     * @param applyOnStopButton whether the transition also applies to the stop button
     */
    fun fadeIn(applyOnStopButton: Boolean)

    /**
     * Make the interactor transparent and fade it out
     *
     * @param applyOnStopButton whether the transition also applies to the stop button
     *
     * @param animationResId the animation resource to use
     */
    fun transparentizeAndFadeOut(
        applyOnStopButton: Boolean,
        animationResId: Int
    )

    /**
     * Change the interactor text.
     *
     * @param text the new button text
     */
    fun setButtonText(text: String)

    /**
     * Set an on click listener for the skip button
     *
     * @param onClickListener the listener attached to the action button
     */
    fun setActionOnClick(onClickListener: View.OnClickListener)

    /**
     * Set the timer visible and start the countdown
     */
    fun startTimer()

    /**
     * Stop the timer
     */
    fun abortTimer()

}
