package fr.fenroren.ocs.commons.app.ui.components

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar

import fr.fenroren.ocs.commons.app.R

/**
 * Customized FrameLayout with a FontTextView embedded in a ProgressBar.
 */
class ProgressButton : FrameLayout {

    private val progressBar: ProgressBar
    private val label: FontTextView

    constructor (context: Context) : this(context, null, 0)

    constructor (context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        // Inflated with this view as parent, so view is this ProgressButton itself.
        val view = LayoutInflater.from(context).inflate(R.layout.view_progress_button, this, true)
        view.findViewById<View>(R.id.progressButton_root)?.apply {
            // Clips children to the root's outline, so the bar follows the root's shape.
            clipToOutline = true
        }
        label = view.findViewById(R.id.progressButton_label)
        progressBar = view.findViewById(R.id.progressButton_progressBar)
        // Mirrors the bar horizontally, so it fills and empties from the opposite side.
        progressBar.rotationY = 180F
    }

    private var progressObjectAnimator: ObjectAnimator? = null

    fun setText(buttonLabel: String) {
        label.text = buttonLabel
    }

    fun setProgress(percent: Int) {
        progressBar.progress = percent
    }

    /**
     * Start the count down with an ObjectAnimator emptying the progress bar.
     */
    fun startCountDown(countDownDurationMillis: Long, animatorListener: Animator.AnimatorListener) {
        // Cancel the previous one if any
        progressObjectAnimator?.cancel()

        // Runs progress linearly from 100 down to 0, which assumes the bar's maximum is 100. The
        // previous animator is cancelled, and this one replaces it.
        progressObjectAnimator = ObjectAnimator.ofInt(progressBar, "progress", 100, 0)
        progressObjectAnimator?.duration = countDownDurationMillis
        progressObjectAnimator?.interpolator = LinearInterpolator()
        progressObjectAnimator?.addListener(animatorListener)
        progressObjectAnimator?.start()
    }

    /**
     * Does nothing before the first startCountDown.
     */
    fun pauseCountDown() {
        progressObjectAnimator?.pause()
    }

    fun resumeCountDown() {
        progressObjectAnimator?.resume()
    }
}
