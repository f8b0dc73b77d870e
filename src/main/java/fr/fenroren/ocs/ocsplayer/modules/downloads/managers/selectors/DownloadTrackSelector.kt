package fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors

import com.google.android.exoplayer2.offline.DownloadHelper
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.VideoTrackInfo

interface DownloadTrackSelector {

    /**
     * BITRATE matches on DownloadQuality.bitrate; WIDTH matches on DownloadQuality.h265Height,
     * which is a height.
     */
    enum class Selector { BITRATE, WIDTH }

    /**
     * Find the appropriate video track to start the download.
     * Depending on the selector, the track is chosen by its bitrate
     * or by its height, then the audio and text tracks are added.
     *
     * @return VideoTrackInfo if found a valid track or null.
     */
    fun getVideoTrackToDownload(
        downloadHelper: DownloadHelper,
        downloadQuality: DownloadQuality,
        selector: Selector
    ): VideoTrackInfo?
}
