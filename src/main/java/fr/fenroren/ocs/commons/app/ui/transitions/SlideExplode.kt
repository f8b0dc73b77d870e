package fr.fenroren.ocs.commons.app.ui.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.transition.TransitionValues
import androidx.transition.Visibility

/**
 * Views slide vertically away from the epicenter (above it upwards, below it downwards) while they
 * fade out, and come back the same way when they appear. They move by [distance] pixels, or out of
 * the scene root when [distance] is 0. Without an epicenter, the centre of the scene root is used.
 */
class SlideExplode(private val distance: Int = 0) : Visibility() {

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        captureScreenBounds(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        super.captureEndValues(transitionValues)
        captureScreenBounds(transitionValues)
    }

    private fun captureScreenBounds(transitionValues: TransitionValues) {
        val view = transitionValues.view
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        transitionValues.values[PROPNAME_SCREEN_BOUNDS] =
            Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val bounds = endValues?.values?.get(PROPNAME_SCREEN_BOUNDS) as? Rect ?: return null
        return createAnimator(view, shiftOf(sceneRoot, bounds), 0f, 0f, 1f)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val bounds = startValues?.values?.get(PROPNAME_SCREEN_BOUNDS) as? Rect ?: return null
        return createAnimator(view, 0f, shiftOf(sceneRoot, bounds), 1f, 0f)
    }

    /**
     * Signed vertical move of a view whose screen bounds are [bounds]: 0 for a view centred on the
     * epicenter.
     */
    private fun shiftOf(sceneRoot: ViewGroup, bounds: Rect): Float {
        val epicenterY = epicenter?.centerY() ?: run {
            val location = IntArray(2)
            sceneRoot.getLocationOnScreen(location)
            location[1] + sceneRoot.height / 2
        }
        val direction = Integer.signum(bounds.centerY() - epicenterY)
        val length = if (distance > 0) distance else sceneRoot.height
        return (direction * length).toFloat()
    }

    private fun createAnimator(view: View, fromY: Float, toY: Float, fromAlpha: Float, toAlpha: Float): Animator {
        val startTranslationY = view.translationY
        val startAlpha = view.alpha
        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startTranslationY + fromY, startTranslationY + toY),
            PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha)
        ).apply {
            // The view keeps its own position and opacity once the transition is over.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.translationY = startTranslationY
                    view.alpha = startAlpha
                }
            })
        }
    }

    companion object {
        private const val PROPNAME_SCREEN_BOUNDS = "fr.fenroren.ocs:slideExplode:screenBounds"
    }
}
