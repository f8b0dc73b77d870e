/*
 * Callback contract for learning that a download was added.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

interface StartDownloadListener {

  fun onDownloadAdded()

}
