/*
 * Callback the avatar adapter fires with the tapped avatar's non-empty id.
 */
package fr.fenroren.ocs.profiles.views.adapters

interface AvatarSelectionListener {
    fun onSelect(avatarId: String)
}
