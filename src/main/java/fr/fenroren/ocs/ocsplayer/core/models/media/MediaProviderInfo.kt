/*
 * Immutable value holding a video's pixel width, pixel height and bitrate.
 */
package fr.fenroren.ocs.ocsplayer.core.models.media

data class MediaProviderInfo(val videoWidth: Int, val videoHeight: Int, val videoBitrate: Int)
