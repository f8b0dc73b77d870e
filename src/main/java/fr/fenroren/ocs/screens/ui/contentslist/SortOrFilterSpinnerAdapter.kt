/*
 * Builds the views of a sort or filter spinner from one inflated layout, with a source flag
 * choosing between the closed view and dropdown rows. The closed view always shows items[0] under
 * the label with a down arrow. In the dropdown, row 0 is a disabled grey_4 header with the label
 * and an up arrow, and the other rows show only their text on grey_dark. updateItems swaps the
 * list and asks the spinner to redraw.
 */
package fr.fenroren.ocs.screens.ui.contentslist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.SpinnerAdapter
import androidx.core.content.ContextCompat
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.R

class SortOrFilterSpinnerAdapter(
    private val context: Context, private var labelBeforeFirstItem: String,
    private var items: List<String>, private val logger: Logger
) : BaseAdapter(),
    SpinnerAdapter {
    private val LOG_TAG = SortOrFilterSpinnerAdapter::class.java.name
    /**
     * These are private flags passed to getCustomView to tell the closed view from a dropdown row.
     */
    private val SOURCE_VIEW = 1
    private val SOURCE_DROPDOWN = 2
    fun updateItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * contentView is never reused, so each call inflates a fresh layout. The position is not used
     * for the text either, which comes from items[0].
     */
    override fun getView(position: Int, contentView: View?, parent: ViewGroup?): View {
        return getCustomView(SOURCE_VIEW, position)
    }


    override fun getDropDownView(position: Int, contentView: View?, parent: ViewGroup?): View {
        return getCustomView(SOURCE_DROPDOWN, position)
    }

    override fun getItem(position: Int): String = items[position]
    override fun getCount(): Int = items.size

    /**
     * Row ids are just positions, so they change when updateItems reorders the list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    private fun getCustomView(source: Int, position: Int): View {
        val layout = View.inflate(context, R.layout.component_sort_or_filter_spinner_item, null)

        val arrowIcon = layout.findViewById<ImageView>(R.id.sort_or_filter_arrow)
        val bottomLine = layout.findViewById<View>(R.id.sort_or_filter_bottom_line)
        val label = layout.findViewById<FontTextView>(R.id.sort_or_filter_label)
        label.text = labelBeforeFirstItem
        val itemText: String
        if (source == SOURCE_DROPDOWN) {
            bottomLine.visibility = View.GONE
            itemText = items[position]
            // Row 0 acts as a header: the label is shown and the layout is disabled, with an up
            // arrow mirroring the closed view's down arrow.
            if (position == 0) {
                label.visibility = View.VISIBLE
                layout.isEnabled = false
                layout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey_4
                    )
                )
                arrowIcon.visibility = View.VISIBLE
                arrowIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up))
            } else {
                layout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey_dark
                    )
                )
                // INVISIBLE rather than GONE keeps the arrow's space in the row.
                arrowIcon.visibility = View.INVISIBLE
                label.visibility = View.GONE
            }
        } else {
            layout.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
            bottomLine.visibility = View.VISIBLE
            label.visibility = View.VISIBLE
            arrowIcon.visibility = View.VISIBLE
            // This needs a non-empty list: with no items, this index throws.
            itemText = items[0]
            arrowIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_down))
        }
        val itemLabel = layout.findViewById<FontTextView>(R.id.sort_or_filter_text)
        itemLabel.text = itemText
        return layout
    }
}
