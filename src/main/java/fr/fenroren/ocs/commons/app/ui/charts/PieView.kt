/*
 * A round chart view that inflates a layout holding an image, a progress bar and an exclamation
 * icon, and draws progress through a PieProgressDrawable set on the image. setProgress updates the
 * drawable's level, colour and alpha together with the bar's drawable, switching to error styling
 * when a download has failed.
 */
package fr.fenroren.ocs.commons.app.ui.charts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.commons.app.R

class PieView : RelativeLayout {
    private var pieImageView: ImageView? = null
    private var pieProgress: ProgressBar? = null
    private var pieExclamationView: ImageView? = null
    /**
     * Created once and reused; setProgress changes only its properties and never replaces it.
     */
    private val pieDrawable: PieProgressDrawable = PieProgressDrawable()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Called by all three constructors so the view is built the same way however it is created.
     */
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_charts_pie, this)
        pieImageView = findViewById(R.id.pie_imageview)
        pieProgress = findViewById(R.id.pie_progress)
        pieExclamationView = findViewById(R.id.pie_exclamation)
        pieImageView?.setImageDrawable(pieDrawable)
    }

    fun setProgress(progress: Double, hasFailedDownload: Boolean) {
        // The fractional part is truncated, e.g. 42.9 becomes level 42.
        pieDrawable.setLevel(progress.toInt())
        pieProgress?.progressDrawable = ContextCompat.getDrawable(context, if (hasFailedDownload) R.drawable.charts_pie_progress_error else R.drawable.charts_pie_progress)
        pieDrawable.color = ContextCompat.getColor(context, if (hasFailedDownload) R.color.yellow else R.color.blue_electric)
        // A failure dims the pie to 76 out of 255, roughly 30% opacity, against full opacity
        // otherwise.
        pieDrawable.alpha = if (hasFailedDownload) 76 else 255
        pieExclamationView?.visibility = if (hasFailedDownload) View.VISIBLE else View.GONE
        // Forces a redraw so the drawable's new level and colour appear right away.
        pieImageView?.invalidate()
    }
}
