package fr.fenroren.ocs.commons.app.ui.components

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] pixels between the columns and between the rows of a grid of [columns] columns,
 * with no space on the outer edges. Each column gives up the same share of the width.
 */
class SpaceItemDecorationGridLayout(private val space: Int, private val columns: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % columns
        outRect.left = column * space / columns
        outRect.right = space - (column + 1) * space / columns
        if (position >= columns) {
            outRect.top = space
        }
    }
}
