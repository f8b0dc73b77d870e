/*
 * Wires one My OCS section layout by looking up its title bar, arrow, empty-list label and
 * horizontal RecyclerView, then filling and toggling them. setSectionView must run first, since
 * every other method writes to the lateinit views it assigns and would otherwise throw
 * UninitializedPropertyAccessException. The type parameter only ties setRecyclerViewAdapter to
 * adapters of one holder type. Title clicks pass the section's link on to the listener set through
 * setMyOcsSectionListener.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationHorizontalLinearLayout
import fr.fenroren.ocs.screens.R

class MyOcsSectionManager<T : RecyclerView.ViewHolder> {

    /*********************************************
     *                  View Properties
     */
    private lateinit var arrow: View
    private lateinit var emptyListLabel: FontTextView
    private lateinit var myOcsSectionRecyclerView: RecyclerView
    private lateinit var titleHolder: View
    private lateinit var titleTextView: FontTextView

    interface MyOcsSectionListener {
        fun onTitleClicked(link: String)
    }

    /**
     * Optional: while it is null, title clicks do nothing.
     */
    private var myOcsSectionListener: MyOcsSectionListener? = null

    fun setMyOcsSectionListener(myOcsSectionListener: MyOcsSectionListener) {
        this.myOcsSectionListener = myOcsSectionListener
    }


    /*********************************************
     *                  View Properties Initialization
     */
    fun setSectionView(sectionView: View) {
        titleHolder = sectionView.findViewById<RelativeLayout>(R.id.my_ocs_section_title_holder)
        titleTextView = sectionView.findViewById<FontTextView>(R.id.my_ocs_section_title)
        arrow = sectionView.findViewById<ImageView>(R.id.my_ocs_section_arrow)
        emptyListLabel = sectionView.findViewById<FontTextView>(R.id.my_ocs_section_empty_text_view)
        myOcsSectionRecyclerView = sectionView.findViewById<RecyclerView>(R.id.my_ocs_sections_contents_recyclerview)

        // Set layout manager
        val layoutManager = LinearLayoutManager(sectionView.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        myOcsSectionRecyclerView.run {
            this.layoutManager = layoutManager
            // Each call adds one more decoration, so calling setSectionView twice on the same view
            // stacks the 20 spacing between horizontal items.
            addItemDecoration(SpaceItemDecorationHorizontalLinearLayout(20))
        }
    }


    /*********************************************
     *                  View Data Initialization
     */
    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setEmptyListMessage(message: String) {
        emptyListLabel.text = message
    }

    /**
     * A blank link without forceLinkActive hides the arrow but keeps its space (INVISIBLE), and
     * disables the title. forceLinkActive keeps a blank link clickable, so setTitleLink("", true)
     * shows the arrow and a click calls onTitleClicked("").
     */
    fun setTitleLink(link: String, forceLinkActive: Boolean = false) {
        if (link.isBlank() && !forceLinkActive) {
            arrow.visibility = View.INVISIBLE
            titleHolder.setOnClickListener(null)
            titleHolder.isEnabled = false
            return
        }
        arrow.visibility = View.VISIBLE
        titleHolder.isEnabled = true

        // The listener is read at click time, so one set after this call is still notified.
        titleHolder.setOnClickListener {
            myOcsSectionListener?.onTitleClicked(link)
        }
    }

    /**
     * Exactly one of the label and the list is visible, and GONE removes the hidden one from the
     * layout.
     */
    fun showEmptyListLabel(listIsEmpty: Boolean) {
        if (listIsEmpty) {
            emptyListLabel.visibility = View.VISIBLE
            myOcsSectionRecyclerView.visibility = View.GONE
        } else {
            emptyListLabel.visibility = View.GONE
            myOcsSectionRecyclerView.visibility = View.VISIBLE
        }
    }

    fun setRecyclerViewAdapter(adapter: RecyclerView.Adapter<T>) {
        myOcsSectionRecyclerView.adapter = adapter
    }
}
