/*
 * Holds one avatar cell: binding sets its image, shows or hides the selection mark, and stores the
 * position for the adapter's click listener.
 */
package fr.fenroren.ocs.profiles.views.adapters

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.profiles.R

class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Stays -1 until the first bind; the adapter ignores taps on such a holder.
     */
    var index: Int = -1
        private set

    fun bindView(
        index: Int,
        avatarResId: Int,
        selected: Boolean,
    ) {
        this.index = index
        itemView.findViewById<ImageView>(R.id.avatar_view).setImageDrawable(
            ContextCompat.getDrawable(itemView.context, avatarResId),
        )
        itemView.findViewById<ImageView>(R.id.selection_indicator).visibility =
            if (selected) View.VISIBLE else View.INVISIBLE
    }
}
