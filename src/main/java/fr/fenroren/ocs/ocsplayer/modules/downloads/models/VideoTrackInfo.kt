package fr.fenroren.ocs.ocsplayer.modules.downloads.models

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/**
 * @property periodIndex is the index of the period
 * @property trackSelectorParams is a list of track selector parameters
 * @property maxVideoWidth is the maximum video width for the given media item
 * @property maxVideoHeight is the maximum video height for the given media item
 * @property maxVideoBitrate is the maximum video bitrate for the given media item
 */
data class VideoTrackInfo(
    val periodIndex: Int,
    val trackSelectorParams: MutableList<DefaultTrackSelector.Parameters> = mutableListOf(),
    val maxVideoWidth: Int = 0,
    val maxVideoHeight: Int = 0,
    val maxVideoBitrate: Int = 0,
)
