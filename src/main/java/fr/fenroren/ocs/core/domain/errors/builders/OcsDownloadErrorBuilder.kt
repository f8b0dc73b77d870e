/*
 * Turns a download failure type into an OcsError, reusing the default title and message without
 * any message lookup.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType

class OcsDownloadErrorBuilder(
    private val platforms: Platforms,
    private val downloadErrorType: DownloadErrorType,
    private val defaultTitle: String,
    private val defaultMessage: String
) : AbstractOcsErrorBuilder() {
    override suspend fun buildOcsError(): OcsError {
        // Only UNSUPPORTED_MANIFEST_EXCEPTION has its own branch, under the STREAM class with
        // number 801; every other DownloadErrorType value falls to else.
        return when (downloadErrorType) {
            DownloadErrorType.UNSUPPORTED_MANIFEST_EXCEPTION -> {
                OcsError(
                    clientTitle = defaultTitle,
                    clientMessage = "$defaultMessage ${ErrorClass.STREAM.shortValue}-801-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.STREAM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "UnsupportedManifestException"
                )
            }
            else -> {
                // The fallback reports the UNKN class with branch 000, and its errorName is always
                // "unknown error::400", whatever download type arrived.
                OcsError(
                    clientTitle = defaultTitle,
                    clientMessage = "$defaultMessage ${ErrorClass.UNKN.shortValue}-000-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.UNKN.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "unknown error::400"
                )
            }
        }
    }
}
