/*
 * Defines the contract a tracking backend implements: logEvent sends one named event with its
 * Bundle of parameters, and the setters record user, profile and environment properties, each
 * passed as a plain string.
 */
package fr.fenroren.ocs.core.domain.tracking

import android.os.Bundle

abstract class AbstractTrackingSender {

    abstract fun logEvent(eventType: String, bundle: Bundle)

    abstract fun setUserId(userId: String)

    abstract fun setDLNetwork(dlNetwork: String)

    abstract fun setProfileType(profileType: String)

    abstract fun setProfileSuffix(profileSuffix: String)

    abstract fun setProvider(provider: String)

    abstract fun setUserAuthenticationStatus(authenticatedStatus: String)

    abstract fun setEnvironmentDeviceOS(deviceOs: String)

    abstract fun setEnvironmentDeviceHardWare(deviceHardWare: String)

    abstract fun setEnvironmentScreenType(screenType: String)

    abstract fun setEnvironmentScreen(screen: String)

    abstract fun setBuildEnvironment(build: String)
}
