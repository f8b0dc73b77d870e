/*
 * Builds a one-item player playlist for a unitary content. The unitary converter receives the
 * content and its detail link, and its single result is added to a new OcsPlaylist.
 */
package fr.fenroren.ocs.core.domain.player

import fr.fenroren.ocs.core.domain.player.converters.UnitaryOcsPlayerContentConverter
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

class CreatePlaylistForUnitaryUseCase(
    private val unitaryOcsPlayerContentConverter: UnitaryOcsPlayerContentConverter,
) {
    fun execute(unitaryContent: UnitaryContent, detailLink: String): OcsPlaylist {
        return OcsPlaylist().apply {
            // CreatePlaylistUseCase chooses between this builder and the trailer one using the
            // destination's isTrailer flag.
            addContent(
                unitaryOcsPlayerContentConverter.convertToPlayerContent(
                    unitaryContent = unitaryContent,
                    detailLink = detailLink
                )
            )
        }
    }
}
