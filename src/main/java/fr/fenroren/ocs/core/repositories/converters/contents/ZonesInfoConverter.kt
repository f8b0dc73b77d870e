/*
 * Builds a ZonesInfo model from a ZonesInfoDto: a duration, an end-credits flag and six in/out
 * values for the previously, start-credits and end-credits zones.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.ZonesInfo
import fr.fenroren.ocs.core.remote.dto.contents.ZonesInfoDto

class ZonesInfoConverter(
    private val logger: Logger
) {

    /**
     * A null DTO or any null field falls back to -1 for numbers and false for the flag, e.g. a DTO
     * holding only duration 120 gives 120, false, then six -1 values.
     */
    fun convertDtoToModel(zonesInfoDto: ZonesInfoDto?): ZonesInfo {
        return ZonesInfo(
            zonesInfoDto?.duration ?: -1,
            zonesInfoDto?.endCreditsAutoCompleted ?: false,
            zonesInfoDto?.previouslyTcIn ?: -1,
            zonesInfoDto?.previouslyTcOut ?: -1,
            zonesInfoDto?.startCreditsTcIn ?: -1,
            zonesInfoDto?.startCreditsTcOut ?: -1,
            zonesInfoDto?.endCreditsTcIn ?: -1,
            zonesInfoDto?.endCreditsTcOut ?: -1
        )
    }

}
