/*
 * Runs the skip button's show and hide animations and sets its visibility so the view appears
 * before fading in and is removed only after fading out. Hiding can go through two steps:
 * transparentizeAndFadeOut plays a transparency animation and, when that ends, hands off to
 * fadeOut with the caller's animation resource. fadeOut sets the view to GONE only in its end
 * callback, so the view stays laid out and visible until the last animation finishes.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

class SkipUIHelper {
    fun fadeIn(skipButton: View, context: Context) {
        Logger.d(ConstantsOcs.LOG_TAG, "SkipUIHelper :: fadeIn")
        val anim = AnimationUtils.loadAnimation(context, R.anim.skip_fade_in)
        // Visibility is set before the animation starts so the fade-in is shown; a GONE view would
        // not draw it.
        skipButton.visibility = View.VISIBLE
        skipButton.startAnimation(anim)
    }

    /**
     * The caller's animationResId is not used here but is passed on to fadeOut when the
     * transparency animation ends.
     */
    fun transparentizeAndFadeOut(skipButton: View, context: Context, animationResId: Int) {
        Logger.d(ConstantsOcs.LOG_TAG, "SkipUIHelper :: transparentizeAndFadeOut")
        val anim = AnimationUtils.loadAnimation(context, R.anim.skip_transparent)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(finished: Animation) {
                fadeOut(skipButton, context, animationResId)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        skipButton.startAnimation(anim)
    }

    fun fadeOut(skipButton: View, context: Context, animationResId: Int) {
        Logger.d(ConstantsOcs.LOG_TAG, "SkipUIHelper :: fadeOut")
        val anim = AnimationUtils.loadAnimation(context, animationResId)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // Hiding waits for the end callback so the fade-out stays visible while it runs.
            override fun onAnimationEnd(animation: Animation) {
                skipButton.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        skipButton.startAnimation(anim)
    }
}
