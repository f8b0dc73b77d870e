/*
 * Adapter that lists avatars from an AvatarsHolder, marks the selected one and reports taps. Rows
 * come from the holder's id list, and images come from its resource id list at the same position.
 * Each setter redraws every row.
 */
package fr.fenroren.ocs.profiles.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.models.AvatarsHolder
import fr.fenroren.ocs.profiles.R

class AvatarAdapter : RecyclerView.Adapter<AvatarViewHolder>() {
    private var avatarsHolder: AvatarsHolder? = null
    /**
     * Compared by equality with each row's id in onBindViewHolder to decide whether the indicator
     * shows.
     */
    private var selectedAvatarId: String = ""
    private var avatarSelectionListener: AvatarSelectionListener? = null

    fun setOnSelectionListener(avatarSelectionListener: AvatarSelectionListener) {
        this.avatarSelectionListener = avatarSelectionListener
    }

    fun setAvatarHolder(avatarsHolder: AvatarsHolder) {
        this.avatarsHolder = avatarsHolder
        notifyDataSetChanged()
    }

    fun setSelectedAvatar(avatarId: String) {
        this.selectedAvatarId = avatarId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AvatarViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_avatar, parent, false)
        val avatarViewHolder =
            AvatarViewHolder(view)
        // One listener per holder reads the holder's bound index at tap time, so it stays correct
        // when the view is recycled for another position.
        avatarViewHolder.itemView.setOnClickListener {
            val index = avatarViewHolder.index
            if (index == -1) return@setOnClickListener
            // Empty ids, or a missing holder, end the tap without calling the listener.
            val selectedAvatarId = avatarsHolder?.avatarsIdsCompleteList?.get(index)?.takeIf { it.isNotEmpty() } ?: return@setOnClickListener
            avatarSelectionListener?.onSelect(selectedAvatarId)
        }
        return avatarViewHolder
    }

    override fun getItemCount(): Int {
        return avatarsHolder?.avatarsIdsCompleteList?.size ?: 0
    }

    override fun onBindViewHolder(
        avatarHolder: AvatarViewHolder,
        position: Int,
    ) {
        val avatarResId =
            avatarsHolder?.avatarsResourcesIdsCompleteList?.get(position) ?: R.drawable.ic_avatar_placeholder_24
        val avatarId = avatarsHolder?.avatarsIdsCompleteList?.get(position)
        val isAvatarSelected = selectedAvatarId == avatarId
        avatarHolder.bindView(position, avatarResId, isAvatarSelected)
    }
}
