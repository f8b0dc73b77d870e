/*
 * Footer bar for a multi-select delete mode that inflates its own layout, slides in when the mode
 * is enabled and slides out when it is disabled. It shows the current selection in a delete label
 * and a select-all checkbox. Callers supply the exit, delete and select-all listeners, and taps on
 * the count area or its label go to the delete listener. updateRemoveModeView and
 * updateSelectAllView restyle the bar per platform and compare against the count given to
 * setDownloadedItemsCount, so that count should be set before either update runs.
 */
package fr.fenroren.ocs.screens.ui

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.screens.R

class RemoveModeView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Set at once by enableRemoveMode and disableRemoveMode, before the delayed visibility change,
     * so callers can read the mode while the bar is still animating.
     */
    var isRemoveModeEnabled: Boolean = false
    /**
     * Total the selection is measured against: a selection at or above this value counts as all
     * selected, and it is the number shown in the delete label when select-all is checked. It
     * stays 0 until setDownloadedItemsCount is called.
     */
    private var downloadedItemsCount: Int = 0
    private var remainingItemsCount = -1

    private lateinit var view: View
    private lateinit var selectAllCheckBox: AppCompatCheckBox
    private lateinit var countLayout: LinearLayoutCompat
    private lateinit var selectAllTextView: FontTextView
    private lateinit var closeButton: View
    private lateinit var selectedNumberTextView: FontTextView
    private lateinit var deleteImage: ImageView

    /**
     * Kept in a field so the click lambdas set up in init reach whichever listener was set last;
     * while it is null, taps on the count area do nothing.
     */
    private var onDeleteButtonClickListener: OnClickListener? = null
    /**
     * Remembered so the checkbox can be detached before a programmatic isChecked change and
     * reattached afterwards.
     */
    private var onSelectAllCheckBoxChangeListener: CompoundButton.OnCheckedChangeListener? = null

    private var mSlideUpShowAnimation: Animation? = null
    private var mSlideDownShowAnimation: Animation? = null

    /**
     * The no-argument Handler posts to the looper of the thread that builds the view, which for
     * inflation is the UI thread; it runs the 300 ms delayed show and hide.
     */
    private val mHandler: Handler = Handler()

    init {
        // With attachToRoot set to true, inflate returns this layout itself, so animations and
        // visibility set on view act on the whole bar.
        view = LayoutInflater.from(context).inflate(R.layout.remove_mode_view, this, true)

        selectAllCheckBox = view.findViewById(R.id.remove_mode_footer_select_all_checkbox)
        selectAllTextView = view.findViewById(R.id.remove_mode_footer_text_view)
        closeButton = view.findViewById(R.id.remove_mode_footer_close_button)
        countLayout = view.findViewById(R.id.remove_mode_footer_checkbox_right_layout)
        selectedNumberTextView = view.findViewById(R.id.remove_mode_footer_number_text_view)
        deleteImage = view.findViewById(R.id.remove_mode_footer_delete_button)

        prepareRemoveModeAnimation()

        // The lambda reads the listener field when the tap happens, so a listener set after
        // construction still receives these clicks.
        countLayout.setOnClickListener { onDeleteButtonClickListener?.onClick(it) }
        selectedNumberTextView.setOnClickListener { onDeleteButtonClickListener?.onClick(it) }
    }

    private fun prepareRemoveModeAnimation() {
        mSlideUpShowAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_show_anim_500)
        mSlideDownShowAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_hide_anim_500)
    }

    /**
     * Each call replaces the close button listener with the given exit listener, and the bar only
     * becomes visible 300 ms after the flag turns true.
     */
    fun enableRemoveMode(onExitRemoveModeClickListener: OnClickListener) {
        isRemoveModeEnabled = true

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                view.startAnimation(mSlideUpShowAnimation)
                view.visibility = View.VISIBLE
            }
        }, 300)

        closeButton.setOnClickListener(onExitRemoveModeClickListener)

        if (remainingItemsCount > 0) {
            selectAllTextView.text = context.getString(R.string.select_all_label)
        } else {
            selectAllTextView.text = context.getString(R.string.select_all_label)
        }
    }

    fun disableRemoveMode() {
        isRemoveModeEnabled = false

        // The slide-down starts while the bar is still visible, and GONE is applied 300 ms later,
        // once the animation has had time to play.
        view.startAnimation(mSlideDownShowAnimation)

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                view.visibility = View.GONE
            }
        }, 300)
    }

    /**
     * Example: with downloadedItemsCount 5, selectedCount 5 checks the box and shows the
     * deselect-all text, while selectedCount 3 unchecks it; selectedCount 0 always unchecks it,
     * even when the stored total is 0.
     */
    fun updateRemoveModeView(selectedCount: Int, platforms: Platforms) {
        if (selectedCount > 0) {
            countLayout.background = context.getDrawable(R.drawable.remove_mode_button_background)
        } else {
            countLayout.background = null
        }

        if (selectedCount > 0) {
            selectedNumberTextView.text = context.getString(R.string.delete_label, selectedCount)

            if (platforms == Platforms.ANDROID_TABLET) {
                selectedNumberTextView.background = context.getDrawable(R.drawable.remove_mode_label_background)
            } else {
                selectedNumberTextView.background = null
            }
        } else {
            if (platforms == Platforms.ANDROID_TABLET) {
                selectedNumberTextView.text = context.getString(R.string.delete)
                selectedNumberTextView.background = null
            } else {
                // In the phone zero case only the text is reset, and the label keeps whatever
                // background it had before.
                selectedNumberTextView.text = "(0)"
            }
        }

        // Because of >=, a selection larger than the stored total is still treated as all
        // selected.
        if (selectedCount > 0 && selectedCount >= downloadedItemsCount) {
            // The listener is detached before isChecked is set, so this programmatic change does
            // not call back into the owner, which would then update the view again.
            removeCheckAllListener()
            selectAllCheckBox.isChecked = true
            onSelectAllCheckBoxChangeListener?.let { addCheckAllListener(it) }
            selectAllTextView.text = context.getString(R.string.deselect_all_label)
        } else {
            removeCheckAllListener()
            selectAllCheckBox.isChecked = false
            onSelectAllCheckBoxChangeListener?.let { addCheckAllListener(it) }

            if (platforms == Platforms.ANDROID_PHONE) {
                selectAllTextView.text = context.getString(R.string.select_all_label)
            } else {
                if (remainingItemsCount > 0) {
                    selectAllTextView.text = context.getString(R.string.select_all_label)
                } else {
                    selectAllTextView.text = context.getString(R.string.select_all_label)
                }
            }
        }
    }

    private fun removeCheckAllListener() {
        selectAllCheckBox.setOnCheckedChangeListener(null)
    }

    /**
     * Besides attaching the listener, a tap on the select-all text flips the checkbox, and that
     * flip goes through the same listener.
     */
    fun addCheckAllListener(listener: CompoundButton.OnCheckedChangeListener) {
        this.onSelectAllCheckBoxChangeListener = listener

        selectAllCheckBox.setOnCheckedChangeListener(listener)

        selectAllTextView.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                selectAllCheckBox.isChecked = !selectAllCheckBox.isChecked
            }
        })
    }

    /**
     * Only labels and backgrounds change here; the checkbox state is left as the caller's
     * isChecked already has it, which makes this suitable for use from inside the checkbox
     * listener.
     */
    fun updateSelectAllView(isChecked: Boolean, platforms: Platforms) {
        if (isChecked) {
            countLayout.background = context.getDrawable(R.drawable.remove_mode_button_background)
            selectAllTextView.text = context.getString(R.string.deselect_all_label)

            // The count comes from the stored total, not from a selection: with
            // downloadedItemsCount 8, the label is formatted with 8.
            selectedNumberTextView.text = context.getString(R.string.delete_label, downloadedItemsCount)

            if (platforms == Platforms.ANDROID_TABLET) {
                selectedNumberTextView.background = context.getDrawable(R.drawable.remove_mode_label_background)
            }
        } else {
            countLayout.background = null
            if (platforms == Platforms.ANDROID_PHONE) {
                selectAllTextView.text = context.getString(R.string.select_all_label)
            } else {
                if (remainingItemsCount > 0) {
                    selectAllTextView.text = context.getString(R.string.select_all_label)
                } else {
                    selectAllTextView.text = context.getString(R.string.select_all_label)
                }
            }
            // Phones show the literal "(0)", while other platforms clear the label background and
            // show the plain delete string.
            if (platforms == Platforms.ANDROID_PHONE) {
                selectedNumberTextView.text = "(0)"
            } else {
                selectedNumberTextView.background = null
                selectedNumberTextView.text = context.getString(R.string.delete)
            }
        }
    }

    /**
     * Call this before updateRemoveModeView or updateSelectAllView, because both read this value
     * for the all-selected test and the delete count.
     */
    fun setDownloadedItemsCount(itemsCount: Int) {
        this.downloadedItemsCount = itemsCount
    }

    fun setOnDeleteButtonClickListener(onClickListener: OnClickListener) {
        this.onDeleteButtonClickListener = onClickListener
    }
}
