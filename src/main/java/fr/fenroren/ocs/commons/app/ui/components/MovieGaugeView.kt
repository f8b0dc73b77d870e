/*
 * Shows a five-cell movie gauge with a caption of the count over the maximum, coloring cells the
 * same way SeriesGaugeView does but with a lower limit.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.commons.app.R

const val MOVIE_GAUGE_MAX_ITEM = 5

class MovieGaugeView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super(context, attrs, defStyle) {
        View.inflate(context, R.layout.view_gauge_movie, this)
    }

    fun setCount(itemCount: Int) {
        // Reaching 5 turns every filled cell yellow; below 5 they are white.
        val fillColor : Int = if (itemCount >= MOVIE_GAUGE_MAX_ITEM) {
            ContextCompat.getColor(context, R.color.yellow)
        } else {
            ContextCompat.getColor(context, R.color.white)
        }

        // A count of 3 colors cells 1 to 3 and leaves 4 and 5 as they were; 0 or less colors none.
        if (itemCount >= 1) { findViewById<View>(R.id.gauge_item_1)?.setBackgroundColor(fillColor) }
        if (itemCount >= 2) { findViewById<View>(R.id.gauge_item_2)?.setBackgroundColor(fillColor) }
        if (itemCount >= 3) { findViewById<View>(R.id.gauge_item_3)?.setBackgroundColor(fillColor) }
        if (itemCount >= 4) { findViewById<View>(R.id.gauge_item_4)?.setBackgroundColor(fillColor) }
        if (itemCount >= 5) { findViewById<View>(R.id.gauge_item_5)?.setBackgroundColor(fillColor) }

        // The count is passed unclamped, so 7 gives a caption built from 7 and 5.
        findViewById<FontTextView>(R.id.gauge_info).text = context.getString(R.string.popup_limit_info_movie, itemCount, MOVIE_GAUGE_MAX_ITEM)
    }
}
