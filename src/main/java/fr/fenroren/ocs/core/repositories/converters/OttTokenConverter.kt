/*
 * Builds an OTT token model from its DTO, replacing a missing token with an empty string and
 * copying expires_in unchanged.
 */
package fr.fenroren.ocs.core.repositories.converters

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.OttToken
import fr.fenroren.ocs.core.remote.dto.OttTokenDto

class OttTokenConverter (
    private val logger: Logger
){
    fun convertDtoToModel(ottTokenDto:OttTokenDto) : OttToken{
        return OttToken(
            token = ottTokenDto.token ?: "",
            expiresIn = ottTokenDto.expires_in
        )
    }
}
