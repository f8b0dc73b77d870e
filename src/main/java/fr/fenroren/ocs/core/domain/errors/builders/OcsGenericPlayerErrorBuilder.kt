/*
 * Builds one fixed unknown-class OcsError for player failures at ERROR level: the default title,
 * and the default message followed by the literal UK-000 prefix and the device code from
 * getDeviceCode.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms

class OcsGenericPlayerErrorBuilder(
    private val platforms: Platforms,
    private val exception: Exception,
    private val defaultTitle: String,
    private val defaultMessage: String
) : AbstractOcsErrorBuilder() {
    override suspend fun buildOcsError(): OcsError {
        return OcsError(
            clientTitle = defaultTitle,
            clientMessage = "$defaultMessage UK-000-${getDeviceCode(platforms)}",
            errorClass = ErrorClass.UNKN.fullValue,
            errorLevel = OcsError.ErrorLevel.ERROR.value,
            errorName = "unknown error::400"
        )
    }
}
