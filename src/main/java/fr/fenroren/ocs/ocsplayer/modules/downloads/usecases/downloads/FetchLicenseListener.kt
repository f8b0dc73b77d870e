/*
 * Callback for when a license fetch reports the device as rejected.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

interface FetchLicenseListener {

    fun onDeviceRejected()
}
