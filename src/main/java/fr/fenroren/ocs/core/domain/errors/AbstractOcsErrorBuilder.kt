/*
 * Base for builders that each turn one kind of failure into an OcsError through the suspending
 * buildOcsError; subclasses can call getDeviceCode to choose a device code from the platform.
 */
package fr.fenroren.ocs.core.domain.errors

import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms

abstract class AbstractOcsErrorBuilder {

    enum class ErrorClass(val shortValue: String, val fullValue: String) {
        UNKN("UK", "UNKN"),
        STREAM("ST", "STREAM"),
        DRM("DR", "DRM"),
        DEVICE("DE", "DEVICE"),
        API_PLAY("PL", "PLAY"),
        API_RMO("RM", "RMO"),
        API_AUTH("AU", "AUTH"),
        API_STRMCTRL("SC", "STRMCTRL"),
        API_BOOKMARK("BK", "BOOKM"),
        API_PROFILE("PF", "PROF");
    }

    abstract suspend fun buildOcsError(): OcsError

    /**
     * Only ANDROID_TV maps to the TV code; every other platform falls back to MOBILE.
     */
    protected fun getDeviceCode(platforms: Platforms): String =
        when (platforms) {
            Platforms.ANDROID_TV -> OcsError.DeviceCodes.TV.value
            else -> OcsError.DeviceCodes.MOBILE.value
        }
}
