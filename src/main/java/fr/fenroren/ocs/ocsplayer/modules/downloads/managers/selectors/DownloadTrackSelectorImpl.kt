/*
 * Picks which tracks of a prepared DownloadHelper to download and records each pick as
 * DefaultTrackSelector parameters. getVideoTrackToDownload runs one of two video searches. One
 * takes the highest bitrate not above the requested one, and the other takes the tallest track not
 * above downloadQuality.h265Height. Both scan periods, video renderers and track groups in order
 * and stop at the first group with a fitting track, returning a VideoTrackInfo with one override.
 * Only when a video track is found are overrides for every audio and text track appended to that
 * same VideoTrackInfo.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads.Companion.LOG_TAG
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.VideoTrackInfo

/** Margin used when comparing bitrates. */
private const val TOLERANCE = 1

/**
 * Holds only the Context that each DefaultTrackSelector.ParametersBuilder needs, so no state is
 * kept between calls.
 */
class DownloadTrackSelectorImpl(
    private val context: Context
) : DownloadTrackSelector {
    override fun getVideoTrackToDownload(
        downloadHelper: DownloadHelper,
        downloadQuality: DownloadQuality,
        selector: DownloadTrackSelector.Selector
    ): VideoTrackInfo? {
        // BITRATE compares tracks against downloadQuality.bitrate, while WIDTH compares track
        // heights against downloadQuality.h265Height.
        val videoTrackInfo = when (selector) {
            DownloadTrackSelector.Selector.BITRATE -> findClosestBitrateVideoTrack(
                downloadHelper,
                downloadQuality
            )
            DownloadTrackSelector.Selector.WIDTH -> findClosestWidthVideoTrack(
                downloadHelper,
                downloadQuality
            )
        }
        // Audio and text overrides are appended only after a video match, so the video override is
        // always first in trackSelectorParams. With no video match, audio and text are never
        // searched and null is returned.
        videoTrackInfo?.let {
            findAudioAndTextTracks(it, downloadHelper)
            return videoTrackInfo
        }
        return null
    }

    /**
     * Find the best quality for <downloadQuality.bitrate>
     */
    private fun findClosestBitrateVideoTrack(
        downloadHelper: DownloadHelper,
        downloadQuality: DownloadQuality
    ): VideoTrackInfo? {
        Logger.d(
            LOG_TAG,
            "DownloadTrackSelector :: findClosestBitrateVideoTrack"
        )
        // Periods, then renderers, then groups are walked in order, and the method returns at the
        // first group holding a qualifying track, so later periods and later video renderers are
        // never examined.
        for (periodIndex in 0 until downloadHelper.periodCount) {
            Logger.d(
                LOG_TAG,
                "DownloadTrackSelector :: findClosestBitrateVideoTrack :: periodIndex=$periodIndex"
            )
            val mappedTrackInfo = downloadHelper.getMappedTrackInfo(periodIndex)
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)

                // Renderers with no track groups, or of any type other than video, are skipped.
                if (trackGroups.isEmpty ||
                    mappedTrackInfo.getRendererType(rendererIndex) !=
                    C.TRACK_TYPE_VIDEO
                )
                    continue

                for (groupIndex in 0 until trackGroups.length) {
                    val trackGroup: TrackGroup = trackGroups[groupIndex]

                    // These values are reset for each group, and -1 means nothing has been chosen
                    // yet.
                    var candidate = -1
                    var candidateBPS = -1
                    var closestFormat: Format? = null
                    for (trackIndex in 0 until trackGroup.length) {
                        val trackFormat = trackGroup.getFormat(trackIndex)
                        // A track qualifies if its bitrate is above the current pick and at most
                        // the target plus 1, so ties keep the earlier track and negative bitrates
                        // never pass. Example with target 2000000 and tracks 1500000, 3000000,
                        // 2000000: 1500000 is taken, 3000000 exceeds 2000001 and is skipped, and
                        // 2000000 beats 1500000 and wins.
                        if (candidateBPS + TOLERANCE <= trackFormat.bitrate &&
                            downloadQuality.bitrate + TOLERANCE >= trackFormat.bitrate
                        ) {
                            Logger.d(
                                LOG_TAG,
                                "DownloadTrackSelector :: findClosestBitrateVideoTrack :: candidates :: chosenBitrate=$candidateBPS"
                            )
                            candidate = trackIndex
                            candidateBPS = trackFormat.bitrate
                            closestFormat = trackFormat
                        }
                    }

                    // candidate stays -1 when every track in the group is above the target or has
                    // a negative bitrate, and the loop then moves on to the next group.
                    if (candidate > -1) {
                        Logger.d(
                            LOG_TAG,
                            "DownloadTrackSelector :: findClosestBitrateVideoTrack :: " +
                                "selected :: chosenBitrate=$candidateBPS, chosenTrackIndex=$candidate"
                        )
                        // A fresh builder is used for each override, so the built Parameters
                        // carries only this one video selection.
                        val parametersBuilder = DefaultTrackSelector.ParametersBuilder(context)
                            .setSelectionOverride(
                                rendererIndex,
                                trackGroups,
                                SelectionOverride(groupIndex, candidate)
                            )
                        Logger.d(
                            LOG_TAG,
                            "DownloadTrackSelector :: findClosestBitrateVideoTrack :: " +
                                "add rendererIndex=$rendererIndex, groupIndex=$groupIndex"
                        )

                        // Width and height come from the chosen format, falling back to 0, and the
                        // bitrate stored is the chosen track's rather than the requested one.
                        return VideoTrackInfo(
                            periodIndex,
                            maxVideoWidth = closestFormat?.width ?: 0,
                            maxVideoHeight = closestFormat?.height ?: 0,
                            maxVideoBitrate = candidateBPS
                        ).apply {
                            trackSelectorParams.add(parametersBuilder.build())
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Seek for the closest video resolution to downloadQuality.h265Height.
     *
     * Only the tracks whose height does not exceed downloadQuality.h265Height
     * are kept, and the tallest of them is taken to download.
     */
    private fun findClosestWidthVideoTrack(
        downloadHelper: DownloadHelper,
        downloadQuality: DownloadQuality
    ): VideoTrackInfo? {
        Logger.d(
            LOG_TAG,
            "DownloadTrackSelector :: findClosestWidthVideoTrack"
        )
        // Uses the same traversal, skipping and early return as the bitrate search; only the test
        // applied to each track differs.
        for (periodIndex in 0 until downloadHelper.periodCount) {
            Logger.d(
                LOG_TAG,
                "DownloadTrackSelector :: findClosestWidthVideoTrack :: periodIndex=$periodIndex"
            )
            val mappedTrackInfo = downloadHelper.getMappedTrackInfo(periodIndex)
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)

                if (trackGroups.isEmpty ||
                    mappedTrackInfo.getRendererType(rendererIndex) !=
                    C.TRACK_TYPE_VIDEO
                )
                    continue

                for (groupIndex in 0 until trackGroups.length) {
                    val trackGroup: TrackGroup = trackGroups[groupIndex]

                    var candidate = -1
                    var closestFormat: Format? = null
                    var chosenHeight = -1
                    for (trackIndex in 0 until trackGroup.length) {
                        val trackFormat = trackGroup.getFormat(trackIndex)
                        Logger.d(
                            LOG_TAG,
                            "DownloadTrackSelector :: findClosestWidthVideoTrack :: " +
                                "candidates :: width=${trackFormat.width}, height=${trackFormat.height}"
                        )
                        // Despite the method name, only height is compared. The strict > keeps the
                        // first of equal heights, and starting from -1 it rejects negative
                        // heights. Example with h265Height 1080 and heights 720, 2160, 1080: 720
                        // is taken, 2160 is over the limit, and 1080 replaces 720.
                        if (trackFormat.height > chosenHeight &&
                            trackFormat.height <= downloadQuality.h265Height
                        ) {
                            Logger.d(
                                LOG_TAG,
                                "DownloadTrackSelector :: findClosestWidthVideoTrack :: " +
                                    "candidates :: chosenHeight=${trackFormat.height}"
                            )
                            candidate = trackIndex
                            closestFormat = trackFormat
                            chosenHeight = trackFormat.height
                        }
                    }

                    // As in the bitrate search, a group with no track at or below the limit leaves
                    // candidate at -1 and is passed over.
                    if (candidate > -1) {
                        Logger.d(
                            LOG_TAG,
                            "DownloadTrackSelector :: findClosestWidthVideoTrack :: " +
                                "selected :: chosenHeight=$chosenHeight, chosenTrackIndex=$candidate"
                        )
                        val parametersBuilder = DefaultTrackSelector.ParametersBuilder(context)
                            .setSelectionOverride(
                                rendererIndex,
                                trackGroups,
                                SelectionOverride(groupIndex, candidate)
                            )
                        Logger.d(
                            LOG_TAG,
                            "DownloadTrackSelector :: findClosestWidthVideoTrack :: " +
                                "add rendererIndex=$rendererIndex, groupIndex=$groupIndex"
                        )

                        // No maxVideoBitrate is passed here, unlike in the bitrate search, so
                        // VideoTrackInfo's own default for it applies.
                        return VideoTrackInfo(
                            periodIndex,
                            maxVideoWidth = closestFormat?.width ?: 0,
                            maxVideoHeight = closestFormat?.height ?: 0
                        ).apply {
                            trackSelectorParams.add(parametersBuilder.build())
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Find Audio and Text tracks for the videoTrackInfo.
     */
    private fun findAudioAndTextTracks(
        videoTrackInfo: VideoTrackInfo,
        downloadHelper: DownloadHelper
    ) {
        // Unlike the video searches, this walks every period rather than only
        // videoTrackInfo.periodIndex, and it has no early return.
        for (periodIndex in 0 until downloadHelper.periodCount) {
            Logger.d(
                LOG_TAG,
                "DownloadTrackSelector :: findAudioAndTextTracks :: periodIndex=$periodIndex"
            )
            val mappedTrackInfo = downloadHelper.getMappedTrackInfo(periodIndex)
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)

                if (trackGroups.isEmpty)
                    continue

                val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                // Only audio and text renderers contribute here, because the video override was
                // already added by the caller's search.
                if (rendererType != C.TRACK_TYPE_AUDIO && rendererType != C.TRACK_TYPE_TEXT)
                    continue

                for (groupIndex in 0 until trackGroups.length) {
                    val trackGroup: TrackGroup = trackGroups[groupIndex]

                    // Every track of every group gets its own Parameters with a single override.
                    // For example, a text group with three subtitle tracks adds three entries,
                    // each selecting one of them.
                    for (trackIndex in 0 until trackGroup.length) {
                        val parametersBuilder = DefaultTrackSelector.ParametersBuilder(context)
                            .setSelectionOverride(
                                rendererIndex,
                                trackGroups,
                                SelectionOverride(groupIndex, trackIndex)
                            )

                        // This mutates the list of the VideoTrackInfo that was passed in, which
                        // getVideoTrackToDownload then returns.
                        videoTrackInfo.trackSelectorParams.add(parametersBuilder.build())
                        Logger.d(
                            LOG_TAG,
                            "DownloadTrackSelector :: findAudioAndTextTracks :: add rendererIndex=$rendererIndex, groupIndex=$groupIndex, type=$rendererType"
                        )
                    }
                }
            }
        }
    }
}
