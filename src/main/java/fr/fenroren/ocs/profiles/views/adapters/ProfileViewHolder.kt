/*
 * Holds one profile cell: binding writes the name, avatar image and selection mark, and stores the
 * position that the adapter's click listener reads.
 */
package fr.fenroren.ocs.profiles.views.adapters

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.profiles.R

class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Stays -1 until the first bind, which makes the adapter ignore taps.
     */
    var index: Int = -1
        private set

    fun bindView(
        index: Int,
        name: String,
        avatarResId: Int,
        selected: Boolean,
    ) {
        this.index = index
        itemView.findViewById<FontTextView>(R.id.profile_name).text = name
        itemView.findViewById<ImageView>(R.id.profile_avatar_view).setImageDrawable(
            ContextCompat.getDrawable(itemView.context, avatarResId),
        )
        // INVISIBLE rather than GONE keeps the cell's layout the same size whether or not it is
        // selected.
        itemView.findViewById<ImageView>(R.id.selection_indicator).visibility =
            if (selected) View.VISIBLE else View.INVISIBLE
    }
}
