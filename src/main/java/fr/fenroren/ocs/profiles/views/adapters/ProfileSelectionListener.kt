/*
 * Callbacks from the profile adapter: a tapped profile, or the add entry.
 */
package fr.fenroren.ocs.profiles.views.adapters

import fr.fenroren.ocs.core.models.profiles.Profile

interface ProfileSelectionListener {
    fun onSelect(profile: Profile)

    fun onAdd()
}
