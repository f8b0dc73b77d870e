/*
 * Builds a one-item player playlist for a live content: the live converter turns it into a player
 * item, and that item is added to a new OcsPlaylist.
 */
package fr.fenroren.ocs.core.domain.player

import fr.fenroren.ocs.core.domain.player.converters.LiveOcsPlayerContentConverter
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

class CreatePlaylistForLiveUseCase(
    private val liveOcsPlayerContentConverter: LiveOcsPlayerContentConverter
) {
    fun execute(liveContent: LiveContent): OcsPlaylist {
        return OcsPlaylist().apply {
            addContent(liveOcsPlayerContentConverter.convertToPlayerContent(liveContent))
        }
    }
}
