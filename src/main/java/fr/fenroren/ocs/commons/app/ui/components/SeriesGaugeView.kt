/*
 * Shows a twenty-cell series gauge and a caption with the count over the maximum. setCount colors
 * the first itemCount cells and writes the caption; it keeps no state of its own, so each call
 * only paints over what earlier calls left.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.commons.app.R

/**
 * Upper bound used both as the yellow threshold and as the maximum in the caption.
 */
const val SERIES_GAUGE_MAX_ITEM = 20

class SeriesGaugeView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super(context, attrs, defStyle) {
        View.inflate(context, R.layout.view_gauge_series, this)
    }

    fun setCount(itemCount: Int) {
        // Cells turn yellow only once the count reaches 20; below that they are white, so 7 paints
        // cells 1 to 7 white.
        val fillColor : Int = if (itemCount >= SERIES_GAUGE_MAX_ITEM) {
            ContextCompat.getColor(context, R.color.yellow)
        } else {
            ContextCompat.getColor(context, R.color.white)
        }

        // Each cell is colored only when the count reaches its index, so 0 or a negative count
        // colors none and counts above 20 color all twenty. Cells past the count are not reset, so
        // going from 20 to 5 paints cells 1 to 5 white and leaves 6 to 20 yellow. A missing cell
        // id is skipped through the safe call.
        if (itemCount >= 1) { findViewById<View>(R.id.gauge_item_1)?.setBackgroundColor(fillColor) }
        if (itemCount >= 2) { findViewById<View>(R.id.gauge_item_2)?.setBackgroundColor(fillColor) }
        if (itemCount >= 3) { findViewById<View>(R.id.gauge_item_3)?.setBackgroundColor(fillColor) }
        if (itemCount >= 4) { findViewById<View>(R.id.gauge_item_4)?.setBackgroundColor(fillColor) }
        if (itemCount >= 5) { findViewById<View>(R.id.gauge_item_5)?.setBackgroundColor(fillColor) }
        if (itemCount >= 6) { findViewById<View>(R.id.gauge_item_6)?.setBackgroundColor(fillColor) }
        if (itemCount >= 7) { findViewById<View>(R.id.gauge_item_7)?.setBackgroundColor(fillColor) }
        if (itemCount >= 8) { findViewById<View>(R.id.gauge_item_8)?.setBackgroundColor(fillColor) }
        if (itemCount >= 9) { findViewById<View>(R.id.gauge_item_9)?.setBackgroundColor(fillColor) }
        if (itemCount >= 10) { findViewById<View>(R.id.gauge_item_10)?.setBackgroundColor(fillColor) }
        if (itemCount >= 11) { findViewById<View>(R.id.gauge_item_11)?.setBackgroundColor(fillColor) }
        if (itemCount >= 12) { findViewById<View>(R.id.gauge_item_12)?.setBackgroundColor(fillColor) }
        if (itemCount >= 13) { findViewById<View>(R.id.gauge_item_13)?.setBackgroundColor(fillColor) }
        if (itemCount >= 14) { findViewById<View>(R.id.gauge_item_14)?.setBackgroundColor(fillColor) }
        if (itemCount >= 15) { findViewById<View>(R.id.gauge_item_15)?.setBackgroundColor(fillColor) }
        if (itemCount >= 16) { findViewById<View>(R.id.gauge_item_16)?.setBackgroundColor(fillColor) }
        if (itemCount >= 17) { findViewById<View>(R.id.gauge_item_17)?.setBackgroundColor(fillColor) }
        if (itemCount >= 18) { findViewById<View>(R.id.gauge_item_18)?.setBackgroundColor(fillColor) }
        if (itemCount >= 19) { findViewById<View>(R.id.gauge_item_19)?.setBackgroundColor(fillColor) }
        if (itemCount >= 20) { findViewById<View>(R.id.gauge_item_20)?.setBackgroundColor(fillColor) }

        // The caption gets the raw count and 20, so 25 is shown unclamped.
        findViewById<FontTextView>(R.id.gauge_info).text = context.getString(R.string.popup_limit_info_series, itemCount, SERIES_GAUGE_MAX_ITEM)
    }
}
