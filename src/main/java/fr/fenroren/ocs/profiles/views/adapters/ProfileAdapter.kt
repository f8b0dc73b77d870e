/*
 * Adapter that shows the profiles list plus, when allowed, one trailing add-profile entry.
 * Positions below the list size map to profiles, and the position equal to it is the add entry.
 * onBindViewHolder and the click listener both apply that rule; the listener then calls onSelect
 * or onAdd. The selected id and the avatar holder only change how rows are drawn.
 */
package fr.fenroren.ocs.profiles.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.models.AvatarsHolder
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.profiles.R

class ProfileAdapter : RecyclerView.Adapter<ProfileViewHolder>() {
    private var profilesList: List<Profile> = emptyList()
    private var avatarsHolder: AvatarsHolder? = null
    /**
     * Null until setSelectedProfile is called; compared with each profile's profileId to show the
     * indicator.
     */
    private var selectedProfileId: String? = null
    private var canAddProfile = false
    private var profileSelectionListener: ProfileSelectionListener? = null

    fun setOnSelectionListener(profileSelectionListener: ProfileSelectionListener) {
        this.profileSelectionListener = profileSelectionListener
    }

    fun setProfilesList(profiles: List<Profile>) {
        this.profilesList = profiles
        notifyDataSetChanged()
    }

    fun setAvatarHolder(avatarsHolder: AvatarsHolder) {
        // No refresh here, so rows already bound keep their avatar until the next rebind, such as
        // after setProfilesList.
        this.avatarsHolder = avatarsHolder
    }

    fun setSelectedProfile(profileId: String) {
        this.selectedProfileId = profileId
        notifyDataSetChanged()
    }

    fun setCanAddProfile(createProfileAllowed: Boolean) {
        this.canAddProfile = createProfileAllowed
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ProfileViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_profile, parent, false)
        val profileHolder = ProfileViewHolder(view)
        profileHolder.itemView.setOnClickListener {
            val index = profileHolder.index
            if (index == -1) return@setOnClickListener
            // Example: three profiles with adding allowed give four items, and a tap on index 3
            // calls onAdd.
            if (index < profilesList.size) {
                profileSelectionListener?.onSelect(profilesList[index])
            } else {
                // The item after the last profile is the "add profile" entry
                profileSelectionListener?.onAdd()
            }
        }
        return profileHolder
    }

    override fun getItemCount(): Int {
        return profilesList.size + if (canAddProfile) 1 else 0
    }

    override fun onBindViewHolder(
        profileHolder: ProfileViewHolder,
        position: Int,
    ) {
        var profileName = ""
        var avatarResId: Int
        var isProfileSelected = false
        // The add entry shows the ic_add icon with an empty name and is never marked selected.
        if (canAddProfile && position == profilesList.size) {
            avatarResId = R.drawable.ic_add
        } else {
            val profile = profilesList[position]
            profileName = profile.name
            // Uses the placeholder when no holder was set or it gives no resource for this
            // avatarId.
            avatarResId = avatarsHolder?.getAvatarResourceId(profile.avatarId) ?: R.drawable.ic_avatar_placeholder_24
            isProfileSelected = (selectedProfileId == profile.profileId)
        }
        profileHolder.bindView(position, profileName, avatarResId, isProfileSelected)
    }
}
