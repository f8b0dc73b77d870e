/*
 * Long-click handler for the toolbar's custom view; it opens the custom settings screen through
 * the given activity.
 */
package fr.fenroren.ocs.screens

import android.view.View
import fr.fenroren.ocs.core.domain.destinations.Destination.CustomSettingsDestination
import fr.fenroren.ocs.navigation.Actions.openDestination

/**
 * Opens the custom settings screen on long click.
 */
class SetupToolbarLongClickListener(private val activity: AbstractScreenActivity) : View.OnLongClickListener{

    override fun onLongClick(v: View): Boolean {
        activity.startActivity(openDestination(activity, CustomSettingsDestination()))
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
