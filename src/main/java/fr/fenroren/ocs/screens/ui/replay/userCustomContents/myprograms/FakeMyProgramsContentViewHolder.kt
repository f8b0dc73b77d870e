/*
 * Paints a placeholder tile for a fake entry with a colour picked from a resource array by its
 * adapter position, then clips the tile to its holder's outline.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.R

class FakeMyProgramsContentViewHolder(itemView: View, val logger: Logger) : RecyclerView.ViewHolder(itemView) {

    private val TAG = FakeMyProgramsContentViewHolder::class.java.name

    fun bindView(position: Int) {
        val context = itemView.context
        val colorsArray = context.resources.obtainTypedArray(R.array.my_programs_fake_tiles_colors)
        // For example, positions 0 and 1 both read index 0, and position 3 reads index 2.
        val positionBasedColorIndex = Math.max(
            0,
            position - 1
        )//index shifted back by one, never below 0. default value is to have a color set in any case.
        // The default colour is used when the array has no resource at that index.
        val backgroundColor = colorsArray.getResourceId(
            positionBasedColorIndex,
            R.color.my_programs_fake_tile_position_2
        )
        // The array is read only above this point, because recycle hands it back to the system.
        colorsArray.recycle()
        itemView.findViewById<View>(R.id.content_my_programs_picture).setBackgroundColor(
            ContextCompat.getColor(
                itemView.context, backgroundColor
            )
        )
        // This clips the coloured picture to the shape of the holder's background outline.
        itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_rounded_image_holder)
            .clipToOutline = true
    }
}
