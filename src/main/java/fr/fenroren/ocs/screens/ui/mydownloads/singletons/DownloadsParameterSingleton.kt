package fr.fenroren.ocs.screens.ui.mydownloads.singletons

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache

/**
 * Holds the download parameters.
 * @property serializedDownloadHeader The DownloadHeader to download
 * @property ongoingDownloadCache Cache of the ongoing downloads
 */
data class DownloadsParameterSingleton(
    var serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader? = null,
    val ongoingDownloadCache: OngoingDownloadCache = OngoingDownloadCache()
)
