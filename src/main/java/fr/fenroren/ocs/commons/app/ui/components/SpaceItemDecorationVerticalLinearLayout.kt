package fr.fenroren.ocs.commons.app.ui.components

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] pixels between the items of a vertical list; nothing above the first item.
 */
class SpaceItemDecorationVerticalLinearLayout(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space
        }
    }
}
