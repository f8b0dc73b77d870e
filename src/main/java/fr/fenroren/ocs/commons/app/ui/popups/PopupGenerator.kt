package fr.fenroren.ocs.commons.app.ui.popups

import android.app.Activity

/**
 * A null result means there is no popup to show.
 */
interface PopupGenerator {

    /**
     * Generate Popup on any activity.
     */
    fun generate(activity: Activity): Popup?
}
