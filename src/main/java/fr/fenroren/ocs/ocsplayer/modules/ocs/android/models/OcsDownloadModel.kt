/*
 * Groups a DownloadModel with a licenseUrl string, a list of DownloadMetaDataModel entries and a
 * DownloadTrackSelector.Selector in one data class that compares by value.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelector
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel

data class OcsDownloadModel(
    val downloadModel: DownloadModel,
    val licenseUrl: String,
    val offlinePlaylistMetaData: List<DownloadMetaDataModel>,
    val selector: DownloadTrackSelector.Selector
)
