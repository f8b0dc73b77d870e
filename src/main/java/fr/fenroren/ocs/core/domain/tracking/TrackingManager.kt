/*
 * Enriches analytics events with user, device and preference data and passes them to a tracking
 * sender. The screen-view, generic-event and error entry points all go through sendTrackingData,
 * which does nothing while the tracking preference is off. When tracking is on, it first pushes
 * environment and user properties into the sender. It then adds the user id, page type and tagging
 * version to the bundle and logs the event under its name. Auth status and the selected profile
 * come from use cases, and everything else is reread from shared preferences on every send.
 */
package fr.fenroren.ocs.core.domain.tracking

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.BuildEnvironment
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.DownloadNetwork
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.UserAuthentStatus
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.UserProfileType
import fr.fenroren.ocs.core.models.EnvironmentUserProperties
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output

/**
 * Keeps no state of its own, so a preference change takes effect on the next send.
 */
class TrackingManager(
    private val trackingSender: AbstractTrackingSender,
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val environmentUserProperties: EnvironmentUserProperties,
    private val platforms: Platforms,
) {
    /**
     * Writes the screen-view event name into the caller's bundle before sending, so that bundle is
     * changed as a side effect.
     */
    suspend fun trackScreenView(trackingBundle: TrackingBundle) {
        trackingBundle.putString(
            TrackingVarName.EVENT.value,
            TrackingConstants.Events.SCREEN_VIEW.value
        )
        sendTrackingData(trackingBundle)
    }

    /**
     * Passes the bundle through unchanged; its EVENT entry, if present and non-empty, becomes the
     * logged name, otherwise "event" is used.
     */
    suspend fun trackEvent(trackingEventData: TrackingBundle) {
        sendTrackingData(trackingEventData)
    }

    suspend fun trackError(error: OcsError, contentId: String) {
        // The error's level, class and name fill both the generic category/action/label fields and
        // the dedicated error fields, so the same values appear twice in the event.
        val tmpTrackingBundle = TrackingBundle().apply {
            putString(TrackingVarName.EVENT.value, Events.ERROR.value)
            putString(TrackingVarName.PAGE.value, Events.ERROR.value)
            putString(TrackingVarName.CONTENT_ID.value, contentId)
            // No parent exists for an error event, so a fixed "undefined" marker is sent.
            putString(TrackingVarName.PARENT_ID.value, "undefined")
            putString(TrackingVarName.EVENT_CATEGORY.value, error.errorLevel)
            putString(TrackingVarName.EVENT_ACTION.value, error.errorClass)
            putString(TrackingVarName.EVENT_LABEL.value, error.errorName)
            putString(TrackingVarName.ERROR_SEVERITY.value, error.errorLevel)
            putString(TrackingVarName.ERROR_CLASS.value, error.errorClass)
            putString(TrackingVarName.ERROR_NAME.value, error.errorName)
        }
        sendTrackingData(tmpTrackingBundle)
    }

    /**
     * Send tracking data.
     * @param trackingBundle the tracking data to send.
     */
    internal suspend fun sendTrackingData(trackingBundle: TrackingBundle) {
        // Nothing is sent when tracking is disabled
        if (sharedPrefsHelper.trackingEnabled) {

            // Read even for anonymous users, but only forwarded to the sender and bundle when
            // isAuthentUser is true.
            val userId = getUserId()
            val isAuthentUser = getAuthStatusUseCase.execute(platforms)

            trackingSender.apply {
                setEnvironmentScreen(environmentUserProperties.screen)
                setEnvironmentScreenType(environmentUserProperties.screenType)
                setEnvironmentDeviceOS(environmentUserProperties.deviceOs)
                setEnvironmentDeviceHardWare(environmentUserProperties.deviceHardware)
                // Only the exact preprod environment value maps to INT; any other stored value,
                // including an unset one, is reported as PROD.
                setBuildEnvironment(
                    if (sharedPrefsHelper.environment == Constants.Environment.ENVIRONMENT_PREPROD.value)
                        BuildEnvironment.INT.value
                    else
                        BuildEnvironment.PROD.value
                )
                setUserAuthenticationStatus(getAuthStatus(isAuthentUser))
                setProvider(sharedPrefsHelper.providerId)
                // Anonymous users get an empty suffix rather than one derived from a stale profile
                // id.
                setProfileSuffix(if (isAuthentUser) getProfileIdSuffix(userId) else "")
                setProfileType(getUserType(isAuthentUser))
                setDLNetwork(getDlNetwork())
                setUserId(if (isAuthentUser) userId else "")
            }

            // ******* EVENT *******
            val event = trackingBundle.getString(TrackingVarName.EVENT.value)

            // ******* USER ID *******
            // empty user id in case of anonymous user
            trackingBundle.putString(
                TrackingVarName.OCS_USER_ID.value,
                if (isAuthentUser) userId else ""
            )

            // ******* TYPE PAGE ********
            trackingBundle.getString(TrackingVarName.PAGE.value)?.let { page ->
                if (page.isNotEmpty()) {
                    // Takes the text before the first "/", e.g. "catalog/movies/detail" gives
                    // "catalog", and a page with no slash is used whole; an empty or missing page
                    // leaves TYPE_PAGE unset.
                    val typePage = page.split("/")[0]
                    trackingBundle.putString(TrackingVarName.TYPE_PAGE.value, typePage)
                }
            }

            // ******* TAGGING VERSION *******
            trackingBundle.putString(TrackingVarName.TAGGING_VERSION.value, "2.1")

            // Falls back to the generic name "event" when the bundle carries no event name or an
            // empty one.
            trackingSender.logEvent(
                if (event.isNullOrEmpty()) "event" else event, trackingBundle.bundle)
        }
    }


    /**
     * Get the user authentication status of OCS.
     * Always sent to tracking system
     * @return the user authent status for OCS.
     */
    private fun getAuthStatus(isAuthentUser: Boolean): String {
        return if (isAuthentUser) UserAuthentStatus.CONNECTED.value
        else UserAuthentStatus.NOT_CONNECTED.value
    }

    /**
     * Get the user type depending on the profile selected.
     * @param isAuthentUser true if user is authenticated.
     */
    internal suspend fun getUserType(isAuthentUser: Boolean): String {
        // Get profile type (if any)
        val profiles = getSelectedProfileUseCase.execute()
        // Kid only when the user is authenticated and the use case returns Success with a child
        // profile; anonymous users and failed lookups count as adult.
        val isKid = isAuthentUser && (profiles is Output.Success<Profile> && profiles.result.isChild)

        return (if (isKid) UserProfileType.PROFILE_KID else UserProfileType.PROFILE_ADULT).value
    }

    /**
     * Get the connected profile suffix.
     * @param userId the user identifier.
     * @return the profile suffix.
     */
    private fun getProfileIdSuffix(userId: String): String {
        // Removes every occurrence of userId, e.g. selected profile "u42_3" with user "u42" gives
        // "_3"; if userId does not appear, the full profile id is returned.
        return sharedPrefsHelper.selectedProfileId.replace(userId, "")
    }

    /**
     * Get the dl network preference.
     * @return the dl network preference.
     */
    private fun getDlNetwork(): String {
        // Reports cellular as allowed only when the mobile-data download preference is on;
        // otherwise Wi-Fi only.
        return if (sharedPrefsHelper.allowDownloadWithMobileData)
            DownloadNetwork.CELLULAR_ALLOWED.value
        else
            DownloadNetwork.WIFI_ONLY.value
    }

    /**
     * Get the user id.
     * @return the user id.
     */
    private fun getUserId(): String {
        return sharedPrefsHelper.userId
    }

}
