/*
 * Builds a PlayInfoId from a PlayInfoIdDto, passing hd, sd and uhd in that order.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.PlayInfoId
import fr.fenroren.ocs.core.remote.dto.contents.PlayInfoIdDto

class PlayInfoIdConverter(
    private val logger: Logger
) {

    /**
     * A null DTO is accepted and yields three empty strings, and each null field on its own also
     * becomes an empty string.
     */
    fun convertDtoToModel(playInfoIdDto: PlayInfoIdDto?): PlayInfoId {
        return PlayInfoId(
            playInfoIdDto?.hd ?: "",
            playInfoIdDto?.sd ?: "",
            playInfoIdDto?.uhd ?: ""
        )
    }

}
