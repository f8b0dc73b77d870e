/*
 * Shows a volume seek bar in a popup window, 300 by 48 dp. Callers place it over an anchor view
 * with show, attach their own listener, and push the current volume in through setVolumeProgress.
 */
package fr.fenroren.ocs.player.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.SeekBar
import fr.fenroren.ocs.player.R

class CastVolumePopup
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : PopupWindow(context, attrs, defStyle) {

    private val volumeSeekBar: SeekBar

    init {
        contentView = View.inflate(context, R.layout.layout_cast_volume_popup, null)
        isOutsideTouchable = true
        volumeSeekBar = contentView.findViewById(R.id.cast_volume_seekbar)
        // Converts dp to pixels for this screen, so at density 2.0 the width is 600 px and the
        // height below is 96 px.
        width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, context.resources.displayMetrics).toInt()
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt()
    }

    fun show(anchorView: View) {
        // Centres the popup horizontally, with its top at the anchor's on-screen top edge, so it
        // overlays the anchor.
        showAtLocation(anchorView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, getAnchorViewY(anchorView))
    }

    private fun getAnchorViewY(anchorView: View): Int {
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // getLocationOnScreen fills the array as x then y, so index 1 is the vertical position.
        return location[1]
    }

    fun setOnSeekBarChangeListener(onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener) {
        volumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener)
    }

    fun setVolumeProgress(progress: Int) {
        // SeekBar clamps values outside its range to the nearest bound.
        volumeSeekBar.progress = progress
    }
}
