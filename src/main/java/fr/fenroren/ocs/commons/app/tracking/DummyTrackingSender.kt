/*
 * Satisfies the AbstractTrackingSender contract by writing each received value to the debug log
 * under this class's name, and sends nothing to an analytics backend. Because it shares that base
 * type with FirebaseTrackingSender, it can be substituted for it. Unlike that sender, it logs
 * values without truncating them to 36 characters.
 */
package fr.fenroren.ocs.commons.app.tracking

import android.os.Bundle

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.tracking.AbstractTrackingSender

/**
 *
 * Implementation of AbstractTrackingSender that only logs the tracked values
 *
 */
class DummyTrackingSender(val logger: Logger) : AbstractTrackingSender() {

    /**
     * The fully qualified class name serves as the tag for every log line written here.
     */
    private val LOG_TAG = DummyTrackingSender::class.java.name

    override fun setBuildEnvironment(build: String) {
        logger.d(LOG_TAG, "setBuildEnvironment : $build")
    }

    override fun setDLNetwork(dlNetwork: String) {
        logger.d(LOG_TAG, "setDLNetwork : $dlNetwork")
    }

    override fun setEnvironmentDeviceHardWare(deviceHardWare: String) {
        logger.d(LOG_TAG, "setEnvironmentDeviceHardWare : $deviceHardWare")
    }

    override fun setEnvironmentDeviceOS(deviceOs: String) {
        logger.d(LOG_TAG, "setEnvironmentDeviceOS : $deviceOs")
    }

    override fun setEnvironmentScreen(screen: String) {
        logger.d(LOG_TAG, "setEnvironmentScreen : $screen")
    }

    override fun setEnvironmentScreenType(screenType: String) {
        logger.d(LOG_TAG, "setEnvironmentScreenType : $screenType")
    }

    override fun setProfileSuffix(profileSuffix: String) {
        logger.d(LOG_TAG, "setProfileSuffix : $profileSuffix")
    }

    override fun setProfileType(profileType: String) {
        logger.d(LOG_TAG, "setProfileType : $profileType")
    }

    override fun setProvider(provider: String) {
        logger.d(LOG_TAG, "setProvider : $provider")
    }

    override fun setUserAuthenticationStatus(authenticatedStatus: String) {
        logger.d(LOG_TAG, "setUserAuthenticationStatus : $authenticatedStatus")
    }

    override fun setUserId(userId: String) {
        logger.d(LOG_TAG, "setUserId : $userId")
    }

    /**
     * Only the bundle's text is written; eventType does not appear in the log line, so events of
     * different types are distinguished only by their bundle contents.
     */
    override fun logEvent(eventType: String, bundle: Bundle) {
        logger.d(LOG_TAG, "logEvent : $bundle")
    }

}
