/*
 * Builds the Google Cast configuration: notification options are assembled first, then nested into
 * the media options, which are in turn nested into the final CastOptions along with the receiver
 * application id. Both the notification tap target and the expanded controller open the same
 * full-screen controller activity.
 */
package fr.fenroren.ocs.player.cast.google

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.player.ui.CastFullScreenControllerActivity

class GoogleCastOptionsProvider : OptionsProvider {
  /**
   * Null means no extra session providers are supplied.
   */
  override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null

  override fun getCastOptions(context: Context): CastOptions {
    val notificationOptions = NotificationOptions.Builder()
      .setSmallIconDrawableResId(R.drawable.logo_ocs)
      .setTargetActivityClassName(CastFullScreenControllerActivity::class.java.name)
      .build()
    // Built after the notification options because it embeds them.
    val mediaOptions = CastMediaOptions.Builder()
      .setNotificationOptions(notificationOptions)
      .setExpandedControllerActivityClassName(CastFullScreenControllerActivity::class.java.name)
      .build()
    return CastOptions.Builder()
      .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
      .setCastMediaOptions(mediaOptions)
      .build()
  }

}
