/*
 * Custom skip control that inflates its own layout and can show a countdown bar that skips on its
 * own when it runs out. startTimer animates the bar's progress from its maximum to zero over a
 * fixed duration. When the countdown ends without being cancelled, it notifies the supervisor's
 * session listener of an AUTO skip, increments the auto-play count and fires the view's click
 * handler, so the auto-skip follows the same path as a tap. abortTimer cancels the countdown and
 * hides the bar.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.SessionListener

class SkipButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val textView: TextView
    private val timer: ProgressBar
    private var animator: Animator? = null
    /**
     * Set by the cancel callback so the end callback can tell a cancelled countdown from one that
     * finished.
     */
    private var isCanceled: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_skip_button, this)

        textView = findViewById(R.id.skip_text)
        timer = findViewById(R.id.timer)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun startTimer(ocsPlayerSupervisor: OcsPlayerSupervisor) {
        // A countdown still running is cancelled first, so its end does not auto-skip.
        animator?.cancel()
        // Reset only after the old animator is cancelled, because that cancel sets the flag to
        // true through the old listener.
        isCanceled = false
        timer.visibility = View.VISIBLE
        // Example: with a bar max of 100, progress moves linearly from 100 down to 0 over the
        // configured duration.
        animator = ObjectAnimator.ofInt(timer, "progress", timer.max, 0)
        animator?.duration = ConstantsOcs.SKIP_END_AUTO_DURATION_MILLIS
        animator?.interpolator = LinearInterpolator()
        animator?.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Only auto-skip when the countdown ran to the end
                    if (!isCanceled) {
                        ocsPlayerSupervisor.sessionListener?.onSkipEvent(SessionListener.SkipEvent.AUTO)
                        ocsPlayerSupervisor.incrementAutoPlayed()
                        // Runs whatever click listener is set on this view, as if the user had
                        // tapped it.
                        callOnClick()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    isCanceled = true
                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            }
        )
        animator?.start()
    }

    fun abortTimer() {
        // On cancel, Android calls onAnimationCancel before onAnimationEnd, so the flag is already
        // set and no auto-skip happens.
        animator?.cancel()
        timer.visibility = View.GONE
    }
}
