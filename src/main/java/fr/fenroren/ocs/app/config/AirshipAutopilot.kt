package fr.fenroren.ocs.app.config

import android.content.Context
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import fr.fenroren.ocs.app.BuildConfig
import fr.fenroren.ocs.commons.app.models.AirshipDeeplinkProvider

/**
 * Airship set-up, named by the "com.urbanairship.autopilot" meta-data of the manifest and built
 * through its no-arg constructor at take-off.
 */
class AirshipAutopilot : Autopilot() {

    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions =
        AirshipConfigOptions.Builder()
            .setDevelopmentAppKey(BuildConfig.AIRSHIP_KEY_DEBUG)
            .setDevelopmentAppSecret(BuildConfig.AIRSHIP_SECRET_DEBUG)
            .setProductionAppKey(BuildConfig.AIRSHIP_KEY_RELEASE)
            .setProductionAppSecret(BuildConfig.AIRSHIP_SECRET_RELEASE)
            .setInProduction(!BuildConfig.DEBUG)
            .build()

    override fun onAirshipReady(airship: UAirship) {
        // A deep link from a message is kept for the start router, which reads it before the
        // stored one; Airship itself opens nothing.
        airship.setDeepLinkListener { deepLink ->
            AirshipDeeplinkProvider.storeInterceptedDeepLink(deepLink)
            true
        }
        // A notification that opens a web page makes the splash screen hold its redirection until
        // it is shown again. Airship still runs the notification's actions.
        airship.pushManager.setNotificationListener(object : NotificationListener {
            override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
                if (notificationInfo.message.actions.keys.any { it in WEB_PAGE_ACTIONS }) {
                    hasWebPageRedirection = true
                }
                return false
            }
        })
    }

    companion object {
        private val WEB_PAGE_ACTIONS =
            setOf("landing_page_action", "^p", "open_external_url_action", "^u")

        @JvmStatic
        var hasWebPageRedirection = false
    }
}
