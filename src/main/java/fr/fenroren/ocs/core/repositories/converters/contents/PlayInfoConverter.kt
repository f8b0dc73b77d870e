/*
 * Builds a PlayInfo model from a PlayInfoDto in one step, replacing any null cid, token URL or URL
 * with an empty string.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.PlayInfo
import fr.fenroren.ocs.core.remote.dto.contents.PlayInfoDto

class PlayInfoConverter(
    private val logger: Logger
) {

    fun convertDtoToModel(playInfoDto: PlayInfoDto): PlayInfo {
        return PlayInfo(
            playInfoDto.cid ?: "",
            playInfoDto.tokenurl ?: "",
            playInfoDto.url ?: ""
        )
    }

}
