/*
 * Callback receiving the DownloadBitrate chosen in a selection dialog.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import fr.fenroren.ocs.core.models.configuration.DownloadBitrate

interface DownloadBitrateDialogListener {
    fun onSelect(selected: DownloadBitrate)
}
