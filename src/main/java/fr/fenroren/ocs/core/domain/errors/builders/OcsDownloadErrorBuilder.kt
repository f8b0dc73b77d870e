package fr.fenroren.ocs.core.domain.errors.builders

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType

/**
 * Builds the OcsError for a failed download from its DownloadErrorType rather than from an HTTP
 * status.
 */
class OcsDownloadErrorBuilder(
    private val platforms: Platforms,
    private val downloadErrorType: DownloadErrorType,
    private val defaultTitle: String,
    private val defaultMessage: String
) : AbstractOcsErrorBuilder() {
    override suspend fun buildOcsError(): OcsError {
        return when (downloadErrorType) {
            DownloadErrorType.UNSUPPORTED_MANIFEST_EXCEPTION -> {
                OcsError(
                    title = defaultTitle,
                    technicalMessage = "$defaultMessage ${ErrorClass.STREAM.shortValue}-801-${getDeviceCode(platforms)}",
                    category = ErrorClass.STREAM.fullValue,
                    level = OcsError.ErrorLevel.ERROR.value,
                    code = "UnsupportedManifestException"
                )
            }
            else -> {
                // Every type other than UNSUPPORTED_MANIFEST_EXCEPTION lands here; the code is the
                // fixed "unknown error::400" whatever the type, so types cannot be told apart by
                // it.
                OcsError(
                    title = defaultTitle,
                    technicalMessage = "$defaultMessage ${ErrorClass.UNKN.shortValue}-000-${getDeviceCode(platforms)}",
                    category = ErrorClass.UNKN.fullValue,
                    level = OcsError.ErrorLevel.ERROR.value,
                    code = "unknown error::400"
                )
            }
        }
    }
}
