/*
 * A header button that redraws itself for each download state: queued, paused, downloading, error,
 * play and remove-selection. Each draw method discards the current children and inflates the
 * layout for that state, then fills in counts, progress, label and listeners. No state is kept
 * between calls, so the latest draw call alone decides what is shown, and listeners passed to an
 * earlier call are dropped with its views.
 */
package fr.fenroren.ocs.commons.app.ui.buttons

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontTextView

/**
 * Holds no fields; everything shown comes from the arguments of the last draw call.
 */
class SerializedDownloadHeaderLeftButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    fun drawForQueued(downloadingCount: Int, totalCount: Int, globalPercent: Int) {
        drawForUnfinished(downloadingCount, totalCount, globalPercent, context.getString(R.string.button_download_queued))
    }

    fun drawForStopped(downloadingCount: Int, totalCount: Int, globalPercent: Int) {
        drawForUnfinished(downloadingCount, totalCount, globalPercent, context.getString(R.string.button_download_paused))
    }

    fun drawForDownloading(downloadingCount: Int, totalCount: Int, globalPercent: Int) {
        drawForUnfinished(downloadingCount, totalCount, globalPercent, "$globalPercent%")
    }

    /**
     * Shared by the queued, paused and downloading states; only the label text differs among them.
     */
    private fun drawForUnfinished(downloadingCount: Int, totalCount: Int, globalPercent: Int, labelText: String) {
        // Clears the previous state's views so repeated draws do not stack inflated layouts inside
        // this container.
        removeAllViewsInLayout()
        LayoutInflater.from(context).inflate(R.layout.layout_serialized_download_header_button_downloading, this)
        val numberView = findViewById<FontTextView>(R.id.layout_serialized_download_header_number)
        // Shows the count as a fraction, e.g. 2 of 5 gives "2/5"; safe calls skip any id the
        // inflated layout lacks.
        numberView?.text = "$downloadingCount/$totalCount"
        val progressBar = findViewById<ProgressBar>(R.id.layout_serialized_download_header_progress)
        progressBar?.progress = globalPercent
        val labelView = findViewById<FontTextView>(R.id.layout_serialized_download_header_label)
        labelView?.text = labelText
    }


    /**
     * The error layout shows only the overall percentage, both on the bar and as text, e.g. 40
     * gives "40%".
     */
    fun drawForError(globalPercent: Int) {
        removeAllViewsInLayout()
        LayoutInflater.from(context).inflate(R.layout.layout_serialized_download_header_button_error, this)
        val progressBar = findViewById<ProgressBar>(R.id.layout_serialized_download_header_progress)
        progressBar?.progress = globalPercent
        val labelView = findViewById<FontTextView>(R.id.layout_serialized_download_header_label)
        labelView?.text = "$globalPercent%"
    }

    /**
     * When inactive, the icon is grey, has no background and takes no clicks, and the label is
     * hidden.
     */
    fun drawForPlay(label: String, isInactive: Boolean, onClickListener: View.OnClickListener) {
        removeAllViewsInLayout()
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_serialized_download_header_button_play, this)
        val playView = rootView.findViewById<ImageView>(R.id.layout_serialized_download_header_play)
        val labelView = rootView.findViewById<FontTextView>(R.id.layout_serialized_download_header_label)
        labelView.text = label
        ImageViewCompat.setImageTintList(playView,
                if (isInactive) {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.grey_light))
                } else {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                })
        playView.background = if (isInactive) null else context.getDrawable(R.drawable.rounded_bg)
        // Passing null clears the click listener, so an inactive button does not react to taps.
        playView.setOnClickListener(if (isInactive) null else onClickListener)
        labelView.visibility = if (isInactive) View.GONE else View.VISIBLE
    }

    fun drawForRemoveMode(downloadHeaderEpisodesCount: Int, isChecked: Boolean, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        removeAllViewsInLayout()
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_serialized_download_header_button_remove, this)
        val box = rootView.findViewById<AppCompatCheckBox>(R.id.episode_checkbox)
        val deleteLabel = rootView.findViewById<FontTextView>(R.id.episode_delete_label)
        // The listener is attached before the checked state is set, so that assignment calls it
        // whenever the value differs from the freshly inflated box.
        box.setOnCheckedChangeListener(onCheckedChangeListener)
        box.isChecked = isChecked
        if (isChecked) {
            deleteLabel.text = context.getString(R.string.deselect)
        } else {
            // Unchecked with a positive count shows the counted select text, e.g. 3 is formatted
            // into select_count; a count of zero or below falls back to the plain select text.
            deleteLabel.text = when {
                downloadHeaderEpisodesCount > 0 -> context.getString(R.string.select_count, downloadHeaderEpisodesCount)
                else -> context.getString(R.string.select)
            }
        }
    }
}
