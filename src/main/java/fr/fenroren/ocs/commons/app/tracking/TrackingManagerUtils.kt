/*
 * Builds the app's TrackingManager on the first request and returns that same object on later
 * calls. The manager is wired to a Firebase-backed sender, the shared preferences helper, the auth
 * and profile use cases, the platform value and an EnvironmentUserProperties snapshot of the
 * device. That snapshot is computed only once, when the manager is first created.
 */
package fr.fenroren.ocs.commons.app.tracking

import android.content.Context
import android.os.Build

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.EnvironmentUserProperties
import fr.fenroren.ocs.core.models.Platforms

class TrackingManagerUtils(
    private val context: Context,
    private val logger: Logger,
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val platforms: Platforms,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase
) {
    private val SCREEN = "Android"
    private val SCREEN_TYPE_TABLET = "Tablet"
    private val SCREEN_TYPE_SMARTPHONE = "Smartphone"
    /**
     * Release plus SDK level: for example, release 13 on SDK 33 gives "13(33)". It is read once
     * for each instance of this class.
     */
    private val DETAILED_OS = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
    /**
     * Brand, model and device, joined by pipes.
     */
    private val DETAILED_HARDWARE = Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE
    private var trackingManagerInstance: TrackingManager? = null

    fun createInstance(): TrackingManager {
        // Returns the cached manager when one exists. Otherwise it builds one and stores it inside
        // apply, so later calls do not rebuild it.
        return trackingManagerInstance ?: TrackingManager(
            FirebaseTrackingSender(
                context,
                logger
            ),
            sharedPrefsHelper,
            getAuthStatusUseCase,
            getSelectedProfileUseCase,
            createEnvironmentUserProperties(),
            platforms
        ).apply {
            trackingManagerInstance = this
        }
    }

    private fun createEnvironmentUserProperties(): EnvironmentUserProperties {
        return EnvironmentUserProperties(
            screen = SCREEN,
            screenType = when (platforms) {
                Platforms.ANDROID_TABLET -> SCREEN_TYPE_TABLET
                else -> SCREEN_TYPE_SMARTPHONE
            },
            deviceOs = DETAILED_OS,
            deviceHardware = DETAILED_HARDWARE
        )
    }
}
