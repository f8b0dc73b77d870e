package fr.fenroren.ocs.ocsplayer.core.interfaces

import com.google.android.exoplayer2.source.MediaSource

import fr.fenroren.ocs.ocsplayer.core.models.media.MediaProviderInfo

/**
 * Gives the ExoPlayer media source of a content, and optional video caps for the track selection.
 */
interface MediaProvider {
    fun getMediaSource(): MediaSource
    fun getMediaProviderInfo(): MediaProviderInfo?
}
