/*
 * Exposes one SharedPreferences store as typed settings, each bound to a key from
 * SharedPrefsHelperSettings. Nothing is cached: every getter reads the store on each access, with
 * a default from Constants or a literal, so a value written through any holder of the same store
 * shows up at once. Each setter opens an editor, puts a single value and calls apply(), which
 * updates memory immediately and writes to disk in the background without reporting failure. Two
 * player language settings are kept per profile under keys suffixed with the profile id, and the
 * environment entry stores an enum's value string.
 */
package fr.fenroren.ocs.core.commons.helpers

import android.content.SharedPreferences

import fr.fenroren.ocs.core.commons.Constants

class SharedPrefsHelper(private val sharedPreferences: SharedPreferences) {

  /**
   * Reads fall back to Constants.DEFAULT_CONF_NOTATION while the key is unset; once a value is
   * written, the stored value wins even if the constant later changes.
   */
  var notation: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_NOTATION, Constants.DEFAULT_CONF_NOTATION)
    set(notation) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_NOTATION, notation).apply()
    }

  /**
   * Follows the same pattern with its own key and Constants default; a key must always be written
   * as a boolean, since getBoolean throws ClassCastException when the key holds another type.
   */
  var youbora: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_YOUBORA, Constants.DEFAULT_CONF_YOUBORA)
    set(youbora) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_YOUBORA, youbora).apply()
    }

  // one day, in milliseconds
  var androidTvRecoRefresh: Long
    get() = sharedPreferences.getLong(SharedPrefsHelperSettings.KEY_ANDROID_TV_RECO_REFRESH, Constants.DEFAULT_CONF_RECO_REFRESH)
    set(androidTvRecoRefresh) {
      // Written with putLong to match the getLong above; the entry must stay a long for the getter
      // to succeed.
      sharedPreferences.edit().putLong(SharedPrefsHelperSettings.KEY_ANDROID_TV_RECO_REFRESH, androidTvRecoRefresh).apply()
    }

  /**
   * The int settings below follow one rule: absent keys read as their Constants default, and
   * values are stored as given with no range check, so zero or negative values come back
   * unchanged.
   */
  var simultaneousStreamingControlSeconds: Int
    get() = sharedPreferences.getInt(SharedPrefsHelperSettings.KEY_SIMULTANEOUS_STREAMING_CONTROL_SECONDS, Constants.DEFAULT_CONF_SIMULTANEOUS_STREAMING_CONTROL_SECONDS)
    set(simultaneousStreamingControlSeconds) {
      sharedPreferences.edit().putInt(SharedPrefsHelperSettings.KEY_SIMULTANEOUS_STREAMING_CONTROL_SECONDS, simultaneousStreamingControlSeconds).apply()
    }

  var liveRefreshSeconds: Int
    get() = sharedPreferences.getInt(SharedPrefsHelperSettings.KEY_LIVE_REFRESH_SECONDS, Constants.DEFAULT_CONF_LIVE_REFRESH_SECONDS)
    set(liveRefreshSeconds) {
      sharedPreferences.edit().putInt(SharedPrefsHelperSettings.KEY_LIVE_REFRESH_SECONDS, liveRefreshSeconds).apply()
    }

  var liveMaxInactivitySeconds: Int
    get() = sharedPreferences.getInt(SharedPrefsHelperSettings.KEY_LIVE_MAX_INACTIVITY_SECONDS, Constants.DEFAULT_CONF_MAX_INACTIVITY_SECONDS)
    set(liveMaxInactivitySeconds) {
      sharedPreferences.edit().putInt(SharedPrefsHelperSettings.KEY_LIVE_MAX_INACTIVITY_SECONDS, liveMaxInactivitySeconds).apply()
    }

  /**
   * Likewise returns Constants.DEFAULT_CONF_RECO_THRESHOLD until a value is written.
   */
  var recoThreshold: Int
    get() = sharedPreferences.getInt(SharedPrefsHelperSettings.KEY_RECO_THRESHOLD, Constants.DEFAULT_CONF_RECO_THRESHOLD)
    set(recoThreshold) {
      sharedPreferences.edit().putInt(SharedPrefsHelperSettings.KEY_RECO_THRESHOLD, recoThreshold).apply()
    }

  /**
   * String getters map a missing key to "", and the elvis turns a null from getString into "", so
   * callers never receive null; a stored "" and an absent key read the same.
   */
  var state: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_STATE, "") ?: ""
    set(state) {
      // apply() returns before the disk write finishes, but a read right after already sees the
      // new value from memory.
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_STATE, state).apply()
    }

  var i: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_I, "") ?: ""
    set(i) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_I, i).apply()
    }

  var userId: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_USER_ID, "") ?: ""
    set(userId) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_USER_ID, userId).apply()
    }

  var providerId: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_PROVIDER_ID, "") ?: ""
    set(providerId) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_PROVIDER_ID, providerId).apply()
    }

  /**
   * Stored and returned as the exact string it was given; this class adds no prefix or encoding.
   */
  var bearerToken: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_BEARER_TOKEN, "") ?: ""
    set(bearerToken) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_BEARER_TOKEN, bearerToken).apply()
    }

  /**
   * Boolean flags from here on default to a literal false rather than a Constants value, so an
   * unset flag reads as off.
   */
  var externalSubscription: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_EXTERNAL_SUBSCRIPTION, false)
    set(isExternalSubscribed) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_EXTERNAL_SUBSCRIPTION, isExternalSubscribed).apply()
    }

  var downloadBitrateKey: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_DOWNLOAD_BITRATE_KEY, "") ?: ""
    set(downloadBitrateKey) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_DOWNLOAD_BITRATE_KEY, downloadBitrateKey).apply()
    }

  var allowDownloadWithMobileData: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_ALLOW_DOWNLOAD_WITH_MOBILE_DATA, false)
    set(allowDownloadWithMobileData) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_ALLOW_DOWNLOAD_WITH_MOBILE_DATA, allowDownloadWithMobileData).apply()
    }

  var allowDownloadOnSdCard: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_ALLOW_DOWNLOAD_ON_SD_CARD, false)
    set(allowDownloadOnSdCard) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_ALLOW_DOWNLOAD_ON_SD_CARD, allowDownloadOnSdCard).apply()
    }

  var forceSdQuality: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_FORCE_SD_QUALITY, false)
    set(forceSdQuality) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_FORCE_SD_QUALITY, forceSdQuality).apply()
    }

  /**
   * The favourite values are free-form strings, and nothing here checks them against known
   * options.
   */
  var favouriteLanguage: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_FAVOURITE_LANGUAGE, "") ?: ""
    set(favouriteLanguage) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_FAVOURITE_LANGUAGE, favouriteLanguage).apply()
    }

  var favouriteVideoQuality: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_FAVOURITE_VIDEO_QUALITY, "") ?: ""
    set(favouriteVideoQuality) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_FAVOURITE_VIDEO_QUALITY, favouriteVideoQuality).apply()
    }

  var favouriteSubtitle: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_FAVOURITE_SUBTITLE, "") ?: ""
    set(favouriteSubtitle) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_FAVOURITE_SUBTITLE, favouriteSubtitle).apply()
    }

  var detailedFeatures: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_DETAILED_FEATURES, "") ?: ""
    set(features) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_DETAILED_FEATURES, features).apply()
    }

  /**
   * Builds a per-profile key from the base key, an underscore and the profile id; for profileId
   * "42" the key is KEY_PLAYER_AUDIO_LANGUAGE's value followed by "_42", so each profile keeps its
   * own choice.
   */
  fun getPlayerAudioLanguage(profileId: String): String {
    val key = "${SharedPrefsHelperSettings.KEY_PLAYER_AUDIO_LANGUAGE}_$profileId"
    return sharedPreferences.getString(key, "") ?: ""
  }

  /**
   * Must build the key exactly as getPlayerAudioLanguage does, or the stored value would never be
   * read back.
   */
  fun setPlayerAudioLanguage(profileId: String, playerAudioLanguage: String) {
    val key = "${SharedPrefsHelperSettings.KEY_PLAYER_AUDIO_LANGUAGE}_$profileId"
    sharedPreferences.edit().putString(key, playerAudioLanguage).apply()
  }

  /**
   * Uses the same profile-suffixed scheme with KEY_PLAYER_TEXT_LANGUAGE as its base, and reads ""
   * when nothing is stored for that profile.
   */
  fun getPlayerTextLanguage(profileId: String): String {
    val key = "${SharedPrefsHelperSettings.KEY_PLAYER_TEXT_LANGUAGE}_$profileId"
    return sharedPreferences.getString(key, "") ?: ""
  }

  fun setPlayerTextLanguage(profileId: String, playerTextLanguage: String) {
    val key = "${SharedPrefsHelperSettings.KEY_PLAYER_TEXT_LANGUAGE}_$profileId"
    sharedPreferences.edit().putString(key, playerTextLanguage).apply()
  }

  /**
   * Reads "" when no profile id has been stored, which is the same result as an explicitly stored
   * empty id.
   */
  var selectedProfileId: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_SELECTED_PROFILE_ID, "") ?: ""
    set(profileId) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_SELECTED_PROFILE_ID, profileId).apply()
    }

  var interstitialId: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_INTERSTITIAL_ID, "") ?: ""
    set(interstitialId) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_INTERSTITIAL_ID, interstitialId).apply()
    }

  var orangeApiToken: String
    get() = sharedPreferences.getString(SharedPrefsHelperSettings.KEY_ORANGE_API_TOKEN, "") ?: ""
    set(orangeApiToken) {
      sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_ORANGE_API_TOKEN, orangeApiToken).apply()
    }

  /**
   * Falls back to the production value both when the key is missing and, through the elvis, when
   * getString returns null.
   */
  fun getEnvironment(): String {
    return sharedPreferences.getString(SharedPrefsHelperSettings.KEY_ENVIRONMENT, Constants.Environment.ENVIRONMENT_PROD.value)
      ?: Constants.Environment.ENVIRONMENT_PROD.value
  }

  /** Same value as getEnvironment(), for the callers that read it as a property. */
  val environment: String
    /**
     * The JVM name taken from the key constant keeps this getter from clashing with the
     * getEnvironment() function, which has the same JVM signature; the annotation needs
     * KEY_ENVIRONMENT to be a compile-time constant.
     */
    @JvmName(SharedPrefsHelperSettings.KEY_ENVIRONMENT) get() = getEnvironment()

  /**
   * Stores the enum's value string, the same form getEnvironment() returns, so a set followed by a
   * get yields environment.value.
   */
  fun setEnvironment(environment: Constants.Environment) {
    sharedPreferences.edit().putString(SharedPrefsHelperSettings.KEY_ENVIRONMENT, environment.value).apply()
  }

  var newDownloadNeverShowAgain: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_POPUP_NEW_DOWNLOAD_NEVER_SHOW_AGAIN, false)
    set(neverShowAgain) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_POPUP_NEW_DOWNLOAD_NEVER_SHOW_AGAIN, neverShowAgain).apply()
    }

  var newFavouriteNeverShowAgain: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_POPUP_NEW_FAVOURITE_NEVER_SHOW_AGAIN, false)
    set(neverShowAgain) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_POPUP_NEW_FAVOURITE_NEVER_SHOW_AGAIN, neverShowAgain).apply()
    }

  /**
   * trackingAnswered and trackingEnabled live under separate keys, so writing one leaves the other
   * unchanged.
   */
  var trackingAnswered: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_TRACKING_ANSWERED, false)
    set(answered) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_TRACKING_ANSWERED, answered).apply()
    }

  var trackingEnabled: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_TRACKING_ENABLED, false)
    set(enabled) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_TRACKING_ENABLED, enabled).apply()
    }

  /**
   * Deletes the key rather than writing false; trackingEnabled then reads its default false, and
   * the key is absent from the store.
   */
  fun removeTrackingEnabled() {
    sharedPreferences.edit().remove(SharedPrefsHelperSettings.KEY_TRACKING_ENABLED).apply()
  }

  /**
   * Returns -1 while no timestamp has been stored; the unit is whatever the caller writes, since
   * nothing here converts it.
   */
  var trackingLastChangeTimeStamp: Long
    get() = sharedPreferences.getLong(SharedPrefsHelperSettings.KEY_TRACKING_LAST_CHANGE_TIMESTAMP, -1)
    set(timeStamp) {
      sharedPreferences.edit().putLong(SharedPrefsHelperSettings.KEY_TRACKING_LAST_CHANGE_TIMESTAMP, timeStamp).apply()
    }

  var castIntroShown: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_CAST_INTRO_SHOWN, false)
    set(isCastIntroShown) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_CAST_INTRO_SHOWN, isCastIntroShown).apply()
    }

  /**
   * Reads false until it is set, and no method here resets it, unlike trackingEnabled, which
   * removeTrackingEnabled can clear.
   */
  var migratedFromJavaToKotlin: Boolean
    get() = sharedPreferences.getBoolean(SharedPrefsHelperSettings.KEY_MIGRATED_JAVA_TO_KOTLIN, false)
    set(migrated) {
      sharedPreferences.edit().putBoolean(SharedPrefsHelperSettings.KEY_MIGRATED_JAVA_TO_KOTLIN, migrated).apply()
    }

  /**
   * The counters start at 0 and the setter stores the given count as is, so any increment is a
   * read followed by a write made by the caller.
   */
  var airshipNbDownloads: Int
    get() = sharedPreferences.getInt(SharedPrefsHelperSettings.KEY_AIRSHIP_NB_DOWNLOADS, 0)
    set(nbDownloads) {
      sharedPreferences.edit().putInt(SharedPrefsHelperSettings.KEY_AIRSHIP_NB_DOWNLOADS, nbDownloads).apply()
    }

  var airshipNbPlays: Int
    get() = sharedPreferences.getInt(SharedPrefsHelperSettings.KEY_AIRSHIP_NB_PLAYS, 0)
    set(nbPlays) {
      sharedPreferences.edit().putInt(SharedPrefsHelperSettings.KEY_AIRSHIP_NB_PLAYS, nbPlays).apply()
    }
}
