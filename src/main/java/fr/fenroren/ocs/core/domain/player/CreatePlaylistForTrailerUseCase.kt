/*
 * Builds a one-item player playlist for the trailer of a unitary content. The trailer converter
 * receives the content and its detail link, and its single result is added to a new OcsPlaylist.
 */
package fr.fenroren.ocs.core.domain.player

import fr.fenroren.ocs.core.domain.player.converters.TrailerOcsPlayerContentConverter
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

class CreatePlaylistForTrailerUseCase(
    private val trailerOcsPlayerContentConverter: TrailerOcsPlayerContentConverter,
) {
    fun execute(unitaryContent: UnitaryContent, detailLink: String): OcsPlaylist {
        return OcsPlaylist().apply {
            // This takes the same UnitaryContent input as the unitary builder; only the converter
            // used here differs.
            addContent(
                trailerOcsPlayerContentConverter.convertToPlayerContent(
                    unitaryContent = unitaryContent,
                    detailLink = detailLink
                )
            )
        }
    }
}
