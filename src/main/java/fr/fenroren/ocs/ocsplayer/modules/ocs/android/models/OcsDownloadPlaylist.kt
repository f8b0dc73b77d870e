/*
 * Pairs a DownloadModel with a list of OcsPlayerContent items, and as a data class it compares
 * both fields for equality.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

data class OcsDownloadPlaylist(
    val downloadModel: DownloadModel,
    val playlist: List<OcsPlayerContent>
)
