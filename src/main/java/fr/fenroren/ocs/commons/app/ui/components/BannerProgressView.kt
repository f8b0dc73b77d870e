/*
 * A banner layout that fills two progress bars from empty to full together, at a constant rate
 * over seven seconds. startAnimation first calls stopAnimation, so a restart cancels any running
 * animators and zeroes both bars before new ones begin. A listener set through setProgressListener
 * is told only when the left bar's run finishes without being cancelled.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout

import fr.fenroren.ocs.commons.app.R

class BannerProgressView  @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
        ConstraintLayout(context, attrs, defStyle) {

    private var progressListener: BannerProgressView.ProgressListener? = null

    fun setProgressListener(listener: BannerProgressView.ProgressListener?) {
        progressListener = listener
    }

    /**
     * With a maximum of 10000 over 7000 ms, progress advances about 1.4 units per millisecond,
     * which gives finer steps than a small maximum would.
     */
    private val PROGRESS_MAX = 10000
    private val leftProgressBar: ProgressBar
    private val rightProgressBar: ProgressBar
    private var leftObjectAnimator: ObjectAnimator? = null
    private var rightObjectAnimator: ObjectAnimator? = null

    fun startAnimation() {
        stopAnimation()
        leftObjectAnimator = ObjectAnimator.ofInt(leftProgressBar, "progress", 0, PROGRESS_MAX);
        leftObjectAnimator?.duration = 7000L
        leftObjectAnimator?.interpolator = LinearInterpolator()
        // Only the left animator notifies the listener when the progress completes
        leftObjectAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Every startAnimation builds a new listener, so this flag starts false for each run
            // and never needs resetting.
            private var cancelled = false

            // cancel() also ends the animator, so a cancelled run is skipped and only a full run
            // is reported to the listener.
            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    progressListener?.onAnimationEnd()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        leftObjectAnimator?.start();
        rightObjectAnimator = ObjectAnimator.ofInt(rightProgressBar, "progress", 0, PROGRESS_MAX);
        rightObjectAnimator?.duration = 7000L
        rightObjectAnimator?.interpolator = LinearInterpolator()
        rightObjectAnimator?.start();
    }

    fun stopAnimation() {
        leftObjectAnimator?.cancel()
        rightObjectAnimator?.cancel()
        // Cancelling leaves each bar at whatever value it had reached, so both are set back to
        // zero here.
        leftProgressBar.progress = 0
        rightProgressBar.progress = 0
    }

    init {
        inflate(context, R.layout.view_banner_progress, this)
        leftProgressBar = findViewById(R.id.progress_left)
        rightProgressBar = findViewById(R.id.progress_right)
        // This works because PROGRESS_MAX is declared above this init block, so it is already
        // initialised when this runs.
        leftProgressBar.max = PROGRESS_MAX
        rightProgressBar.max = PROGRESS_MAX
    }

    interface ProgressListener {
        fun onAnimationEnd()
    }

}
