package fr.fenroren.ocs.core.commons.helpers

import android.content.SharedPreferences

import fr.fenroren.ocs.core.commons.Constants

/**
 * All setters use apply(). The in-memory value changes at once and is written to disk later, so a
 * crash right after may lose it. Key strings are persisted, so renaming one drops the values saved
 * under the old key.
 */
class SharedPrefsHelper(private val sharedPreferences: SharedPreferences) {

  /**
   * This flag and youbora default to true, unlike the other flags here, so they start on when
   * nothing is stored.
   */
  var notation: Boolean
    get() = sharedPreferences.getBoolean("conf.notation", true)
    set(notation) {
      sharedPreferences.edit().putBoolean("conf.notation", notation).apply()
    }

  var youbora: Boolean
    get() = sharedPreferences.getBoolean("conf.youbora", true)
    set(youbora) {
      sharedPreferences.edit().putBoolean("conf.youbora", youbora).apply()
    }

  // one day, in milliseconds
  var androidTvRecoRefresh: Long
    get() = sharedPreferences.getLong("conf.android.tv.reco.refresh", 86400000L)
    set(androidTvRecoRefresh) {
      sharedPreferences.edit().putLong("conf.android.tv.reco.refresh", androidTvRecoRefresh).apply()
    }

  /**
   * The default is 120 seconds, i.e. 2 minutes.
   */
  var simultaneousStreamingControlSeconds: Int
    get() = sharedPreferences.getInt("conf.simultaneous.streaming.control.seconds", 120)
    set(simultaneousStreamingControlSeconds) {
      sharedPreferences.edit().putInt("conf.simultaneous.streaming.control.seconds", simultaneousStreamingControlSeconds).apply()
    }

  var liveRefreshSeconds: Int
    get() = sharedPreferences.getInt("conf.live.refresh.seconds", 60)
    set(liveRefreshSeconds) {
      sharedPreferences.edit().putInt("conf.live.refresh.seconds", liveRefreshSeconds).apply()
    }

  /**
   * The default is 10800 seconds = 3 × 3600, i.e. 3 hours.
   */
  var liveMaxInactivitySeconds: Int
    get() = sharedPreferences.getInt("conf.live.max.inactivity.seconds", 10800)
    set(liveMaxInactivitySeconds) {
      sharedPreferences.edit().putInt("conf.live.max.inactivity.seconds", liveMaxInactivitySeconds).apply()
    }

  var recoThreshold: Int
    get() = sharedPreferences.getInt("conf.reco.threshold", 95)
    set(recoThreshold) {
      sharedPreferences.edit().putInt("conf.reco.threshold", recoThreshold).apply()
    }

  /**
   * Missing string keys read as "". A string getter never returns null, and an absent value cannot
   * be told apart from a stored empty one.
   */
  var state: String
    get() = sharedPreferences.getString("state", "") ?: ""
    set(state) {
      sharedPreferences.edit().putString("state", state).apply()
    }

  var i: String
    get() = sharedPreferences.getString("i", "") ?: ""
    set(i) {
      sharedPreferences.edit().putString("i", i).apply()
    }

  var userId: String
    get() = sharedPreferences.getString("user.id", "") ?: ""
    set(userId) {
      sharedPreferences.edit().putString("user.id", userId).apply()
    }

  var providerId: String
    get() = sharedPreferences.getString("provider.id", "") ?: ""
    set(providerId) {
      sharedPreferences.edit().putString("provider.id", providerId).apply()
    }

  var bearerToken: String
    get() = sharedPreferences.getString("bearer.token", "") ?: ""
    set(bearerToken) {
      sharedPreferences.edit().putString("bearer.token", bearerToken).apply()
    }

  var externalSubscription: Boolean
    get() = sharedPreferences.getBoolean("external.subscription", false)
    set(isExternalSubscribed) {
      sharedPreferences.edit().putBoolean("external.subscription", isExternalSubscribed).apply()
    }

  var downloadBitrateKey: String
    get() = sharedPreferences.getString("download.bitrate.key", "") ?: ""
    set(downloadBitrateKey) {
      sharedPreferences.edit().putString("download.bitrate.key", downloadBitrateKey).apply()
    }

  var allowDownloadWithMobileData: Boolean
    get() = sharedPreferences.getBoolean("allow.download.with.mobile.data", false)
    set(allowDownloadWithMobileData) {
      sharedPreferences.edit().putBoolean("allow.download.with.mobile.data", allowDownloadWithMobileData).apply()
    }

  var allowDownloadOnSdCard: Boolean
    get() = sharedPreferences.getBoolean("allow.download.on.sd.card", false)
    set(allowDownloadOnSdCard) {
      sharedPreferences.edit().putBoolean("allow.download.on.sd.card", allowDownloadOnSdCard).apply()
    }

  var forceSdQuality: Boolean
    get() = sharedPreferences.getBoolean("force.sd.quality", false)
    set(forceSdQuality) {
      sharedPreferences.edit().putBoolean("force.sd.quality", forceSdQuality).apply()
    }

  var favouriteLanguage: String
    get() = sharedPreferences.getString("favourite.language", "") ?: ""
    set(favouriteLanguage) {
      sharedPreferences.edit().putString("favourite.language", favouriteLanguage).apply()
    }

  var favouriteVideoQuality: String
    get() = sharedPreferences.getString("favourite.video.quality", "") ?: ""
    set(favouriteVideoQuality) {
      sharedPreferences.edit().putString("favourite.video.quality", favouriteVideoQuality).apply()
    }

  var favouriteSubtitle: String
    get() = sharedPreferences.getString("favourite.subtitle", "") ?: ""
    set(favouriteSubtitle) {
      sharedPreferences.edit().putString("favourite.subtitle", favouriteSubtitle).apply()
    }

  var detailedFeatures: String
    get() = sharedPreferences.getString("detailed.features", "") ?: ""
    set(features) {
      sharedPreferences.edit().putString("detailed.features", features).apply()
    }

  /**
   * Each profile gets its own key: profile "42" reads "player.audio.language_42".
   */
  fun getPlayerAudioLanguage(profileId: String): String {
    val key = "player.audio.language_$profileId"
    return sharedPreferences.getString(key, "") ?: ""
  }

  fun setPlayerAudioLanguage(profileId: String, playerAudioLanguage: String) {
    val key = "player.audio.language_$profileId"
    sharedPreferences.edit().putString(key, playerAudioLanguage).apply()
  }

  fun getPlayerTextLanguage(profileId: String): String {
    val key = "player.text.language_$profileId"
    return sharedPreferences.getString(key, "") ?: ""
  }

  fun setPlayerTextLanguage(profileId: String, playerTextLanguage: String) {
    val key = "player.text.language_$profileId"
    sharedPreferences.edit().putString(key, playerTextLanguage).apply()
  }

  var selectedProfileId: String
    get() = sharedPreferences.getString("profile.selected.id", "") ?: ""
    set(profileId) {
      sharedPreferences.edit().putString("profile.selected.id", profileId).apply()
    }

  var interstitialId: String
    get() = sharedPreferences.getString("content.interstitial.id", "") ?: ""
    set(interstitialId) {
      sharedPreferences.edit().putString("content.interstitial.id", interstitialId).apply()
    }

  var orangeApiToken: String
    get() = sharedPreferences.getString("orange.api.token", "") ?: ""
    set(orangeApiToken) {
      sharedPreferences.edit().putString("orange.api.token", orangeApiToken).apply()
    }

  /**
   * Falls back to the production value when nothing is stored. It returns the raw stored text, not
   * the enum.
   */
  fun getEnvironment(): String {
    return sharedPreferences.getString("environment", Constants.Environment.ENVIRONMENT_PROD.value)
      ?: Constants.Environment.ENVIRONMENT_PROD.value
  }

  /** Same value as getEnvironment(), for the callers that read it as a property. */
  val environment: String
    @JvmName("environment") get() = getEnvironment()

  fun setEnvironment(environment: Constants.Environment) {
    sharedPreferences.edit().putString("environment", environment.value).apply()
  }

  var newDownloadNeverShowAgain: Boolean
    get() = sharedPreferences.getBoolean("popup.new.download.never.show.again", false)
    set(neverShowAgain) {
      sharedPreferences.edit().putBoolean("popup.new.download.never.show.again", neverShowAgain).apply()
    }

  var newFavouriteNeverShowAgain: Boolean
    get() = sharedPreferences.getBoolean("popup.new.favourite.never.show.again", false)
    set(neverShowAgain) {
      sharedPreferences.edit().putBoolean("popup.new.favourite.never.show.again", neverShowAgain).apply()
    }

  var trackingAnswered: Boolean
    get() = sharedPreferences.getBoolean("tracking.answered", false)
    set(answered) {
      sharedPreferences.edit().putBoolean("tracking.answered", answered).apply()
    }

  var trackingEnabled: Boolean
    get() = sharedPreferences.getBoolean("tracking.enabled", false)
    set(enabled) {
      sharedPreferences.edit().putBoolean("tracking.enabled", enabled).apply()
    }

  /**
   * Deletes the key instead of writing false. Reads then return the default false, but contains()
   * reports the key as absent.
   */
  fun removeTrackingEnabled() {
    sharedPreferences.edit().remove("tracking.enabled").apply()
  }

  /**
   * -1 means no change has been recorded.
   */
  var trackingLastChangeTimeStamp: Long
    get() = sharedPreferences.getLong("tracking.last.change.timestamp", -1)
    set(timeStamp) {
      sharedPreferences.edit().putLong("tracking.last.change.timestamp", timeStamp).apply()
    }

  var castIntroShown: Boolean
    get() = sharedPreferences.getBoolean("cast.intro.shown", false)
    set(isCastIntroShown) {
      sharedPreferences.edit().putBoolean("cast.intro.shown", isCastIntroShown).apply()
    }

  var migratedFromJavaToKotlin: Boolean
    get() = sharedPreferences.getBoolean("migrated.java.to.kotlin", false)
    set(migrated) {
      sharedPreferences.edit().putBoolean("migrated.java.to.kotlin", migrated).apply()
    }

  /**
   * These are plain counters with no increment operation. A get followed by a set from two threads
   * can lose an update.
   */
  var airshipNbDownloads: Int
    get() = sharedPreferences.getInt("airship.nb.downloads", 0)
    set(nbDownloads) {
      sharedPreferences.edit().putInt("airship.nb.downloads", nbDownloads).apply()
    }

  /**
   * The key is "airship.nb.play" in the singular. Keep it unchanged so stored counts survive.
   */
  var airshipNbPlays: Int
    get() = sharedPreferences.getInt("airship.nb.play", 0)
    set(nbPlays) {
      sharedPreferences.edit().putInt("airship.nb.play", nbPlays).apply()
    }
}
