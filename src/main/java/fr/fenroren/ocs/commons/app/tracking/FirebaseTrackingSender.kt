/*
 * Forwards tracking values to Firebase Analytics. Each setter writes one user property, whose name
 * comes from TrackingConstants.TrackingVarName, and logEvent passes the event bundle straight
 * through. Every property value first goes through truncate, which cuts it to 36 characters. The
 * same truncated text is logged, so the debug log shows what Firebase received. Event bundles are
 * not truncated, and logEvent also dumps each bundle entry to the debug log.
 */
package fr.fenroren.ocs.commons.app.tracking

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.tracking.AbstractTrackingSender
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants

/**
 * The context is used only to obtain the FirebaseAnalytics instance and is not kept as a field.
 */
class FirebaseTrackingSender constructor(context: Context, private val logger: Logger) : AbstractTrackingSender() {
    private val LOG_TAG = FirebaseTrackingSender::class.java.name

    /**
     * Obtained once at construction; FirebaseAnalytics.getInstance returns the app-wide shared
     * instance.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun setBuildEnvironment(build: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.ENVIRONMENT.value,
            truncate(build)
        )
        // truncate runs again here instead of reusing the first result; it depends only on its
        // input, so the logged text equals the value that was sent.
        logger.d(LOG_TAG, "setBuildEnvironment : ${truncate(build)}")
    }

    override fun setDLNetwork(dlNetwork: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.OCS_DL_NETWORK.value,
            truncate(dlNetwork)
        )
        logger.d(LOG_TAG, "setDLNetwork : ${truncate(dlNetwork)}")
    }

    override fun setEnvironmentDeviceHardWare(deviceHardWare: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.DEVICE_HARDWARE.value,
            truncate(deviceHardWare)
        )
        logger.d(LOG_TAG, "setEnvironmentDeviceHardWare : ${truncate(deviceHardWare)}")
    }

    override fun setEnvironmentDeviceOS(deviceOs: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.DEVICE_OS.value,
            truncate(deviceOs)
        )
        logger.d(LOG_TAG, "setEnvironmentDeviceOS : ${truncate(deviceOs)}")
    }

    override fun setEnvironmentScreen(screen: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.OCS_SCREEN.value,
            truncate(screen)
        )
        logger.d(LOG_TAG, "setEnvironmentScreen : ${truncate(screen)}")
    }

    override fun setEnvironmentScreenType(screenType: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.OCS_SCREEN_TYPE.value,
            truncate(screenType)
        )
        logger.d(LOG_TAG, "setEnvironmentScreenType : ${truncate(screenType)}")
    }

    override fun setProfileSuffix(profileSuffix: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.OCS_PROFILE_ID_SUFFIXE.value,
            truncate(profileSuffix)
        )
        logger.d(LOG_TAG, "setProfileSuffix : ${truncate(profileSuffix)}")
    }

    override fun setProfileType(profileType: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.OCS_PROFILE_TYPE.value,
            truncate(profileType)
        )
        logger.d(LOG_TAG, "setProfileType : ${truncate(profileType)}")
    }

    override fun setProvider(provider: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.OCS_PROVIDER.value,
            truncate(provider)
        )
        logger.d(LOG_TAG, "setProvider : ${truncate(provider)}")
    }

    override fun setUserAuthenticationStatus(authenticatedStatus: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.AUTHENTICATION_STATUS.value,
            truncate(authenticatedStatus)
        )
        logger.d(LOG_TAG, "setUserAuthenticationStatus : ${truncate(authenticatedStatus)}")
    }

    /**
     * Ids longer than 36 characters are stored cut, so two ids that share their first 36
     * characters end up as the same property value.
     */
    override fun setUserId(userId: String) {
        firebaseAnalytics.setUserProperty(
            TrackingConstants.TrackingVarName.OCS_USER_ID.value,
            truncate(userId)
        )
        logger.d(LOG_TAG, "setUserId : ${truncate(userId)}")
    }

    override fun logEvent(eventType: String, bundle: Bundle) {
        firebaseAnalytics.logEvent(eventType, bundle)
        logger.d(LOG_TAG, "logEvent : START #####")
        val keys = bundle.keySet()
        // Each entry is read back with getString, so non-string values such as Long or Int appear
        // as null in the log even though Firebase received them intact.
        keys.forEach { key ->
            logger.d(LOG_TAG, "logEvent : [$key] = ${bundle.getString(key)}")
        }
        logger.d(LOG_TAG, "logEvent : END #####")
    }

    /**
     * Matches the Firebase Analytics limit of 36 characters for user property values.
     */
    private val FIREBASE_STRING_LIMIT = 36

    /**
     * Keeps the first 36 characters, so a 40-character value becomes its characters 0 through 35.
     * Strings of 36 characters or fewer, including the empty string, come back unchanged.
     */
    private fun truncate(string: String) : String {
        return if (string.length > FIREBASE_STRING_LIMIT) string.substring(
            0,
            FIREBASE_STRING_LIMIT
        ) else string
    }

}
