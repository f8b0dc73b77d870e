package fr.fenroren.ocs.player.cast.models

import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track

/**
 * Representation of a track used in cast process
 */
class CastTrack constructor(val trackId: Long, val track: Track)
