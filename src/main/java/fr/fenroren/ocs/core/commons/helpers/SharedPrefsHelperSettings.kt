/*
 * Gathers compile-time String constants in one stateless object: NAME, a store name, and KEY_
 * constants whose values are dotted key strings grouped by prefixes such as conf., favourite.,
 * player., download., popup. and tracking.; code that references them shares one spelling instead
 * of repeating literals.
 */
package fr.fenroren.ocs.core.commons.helpers

object SharedPrefsHelperSettings {
    /**
     * Being const val, each value is inlined into the calling code at compile time, so a changed
     * string only takes effect in modules recompiled against this object.
     */
    const val NAME : String = "ocs.core.prefs"
    /**
     * Every key string below is distinct; a new key must not reuse one, or two constants would
     * address the same stored entry.
     */
    const val KEY_USER_ID : String = "user.id"
    const val KEY_PROVIDER_ID : String = "provider.id"
    const val KEY_BEARER_TOKEN : String = "bearer.token"
    const val KEY_NOTATION : String = "conf.notation"
    const val KEY_YOUBORA : String = "conf.youbora"
    const val KEY_RECO_THRESHOLD : String = "conf.reco.threshold"
    const val KEY_LIVE_MAX_INACTIVITY_SECONDS : String = "conf.live.max.inactivity.seconds"
    const val KEY_LIVE_REFRESH_SECONDS : String = "conf.live.refresh.seconds"
    const val KEY_SIMULTANEOUS_STREAMING_CONTROL_SECONDS : String = "conf.simultaneous.streaming.control.seconds";
    const val KEY_ANDROID_TV_RECO_REFRESH : String = "conf.android.tv.reco.refresh"
    const val KEY_ENVIRONMENT : String = "environment"
    const val KEY_FAVOURITE_LANGUAGE : String = "favourite.language"
    const val KEY_FAVOURITE_SUBTITLE : String = "favourite.subtitle"
    const val KEY_FAVOURITE_VIDEO_QUALITY : String = "favourite.video.quality"
    const val KEY_PLAYER_AUDIO_LANGUAGE : String = "player.audio.language"
    const val KEY_PLAYER_TEXT_LANGUAGE : String = "player.text.language"
    const val KEY_DOWNLOAD_BITRATE_KEY : String = "download.bitrate.key"
    const val KEY_ALLOW_DOWNLOAD_WITH_MOBILE_DATA : String = "allow.download.with.mobile.data"
    const val KEY_ALLOW_DOWNLOAD_ON_SD_CARD : String = "allow.download.on.sd.card"
    const val KEY_FORCE_SD_QUALITY : String = "force.sd.quality"
    const val KEY_CAST_INTRO_SHOWN : String = "cast.intro.shown"
    const val KEY_MIGRATED_JAVA_TO_KOTLIN : String = "migrated.java.to.kotlin"
    const val KEY_SELECTED_PROFILE_ID : String = "profile.selected.id"
    const val KEY_ORANGE_API_TOKEN : String = "orange.api.token"
    const val KEY_DETAILED_FEATURES : String = "detailed.features"
    const val KEY_AIRSHIP_NB_DOWNLOADS : String = "airship.nb.downloads"
    /**
     * The string value, not the constant name, identifies the entry: here the name says PLAYS
     * while the string ends in play, so renaming the constant is harmless but editing the string
     * addresses a different entry.
     */
    const val KEY_AIRSHIP_NB_PLAYS : String = "airship.nb.play"
    const val KEY_STATE : String = "state"
    const val KEY_EXTERNAL_SUBSCRIPTION : String = "external.subscription"
    const val KEY_POPUP_NEW_DOWNLOAD_NEVER_SHOW_AGAIN : String = "popup.new.download.never.show.again"
    const val KEY_POPUP_NEW_FAVOURITE_NEVER_SHOW_AGAIN : String = "popup.new.favourite.never.show.again"
    const val KEY_TRACKING_ENABLED: String = "tracking.enabled"
    const val KEY_TRACKING_ANSWERED: String = "tracking.answered"
    const val KEY_TRACKING_LAST_CHANGE_TIMESTAMP: String = "tracking.last.change.timestamp"
    const val KEY_INTERSTITIAL_ID : String = "content.interstitial.id"
    const val KEY_I : String = "i"
}
