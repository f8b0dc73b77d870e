/*
 * Sends playback analytics through a Youbora Plugin. initPlugin builds an Options object from the
 * content, the app data provider and facts about the device, wraps the Player in a
 * CustomExoplayer2Adapter, and attaches both to a new Plugin tied to the activity. updateMetadata
 * rebuilds the same Options for the plugin that is already running, fireStart and fireStop send
 * session events, and removeAdapter detaches the plugin and drops it. The state these methods
 * share is the plugin field and the sessionStarted flag: fireStart sends its init event once per
 * plugin, and initPlugin resets the flag. Each public method catches exceptions and logs them
 * rather than passing them to the caller.
 */
package fr.fenroren.ocs.ocsplayer.core.managers.youbora

import android.app.Activity
import android.os.Build
import android.os.Bundle

import com.google.gson.Gson
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.YouboraEnums
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.core.tools.DurationConverter
import fr.fenroren.ocs.ocsplayer.core.tools.Logger

/**
 * The four dependencies are used only while options are built. durationConverter formats the
 * request duration, connectivityManager picks the connection type, deviceManager gives the
 * Widevine level and the tablet check, and youboraFormatter shapes the text fields.
 */
class YouboraManagerImpl(
    private val durationConverter: DurationConverter,
    private val connectivityManager: ConnectivityManager,
    private val deviceManager: DeviceManager,
    private val youboraFormatter: YouboraFormatter
) : YouboraManager {

    /**
     * Used only by log, to print the CDN node list as JSON.
     */
    private val gson = Gson()
    /**
     * Null until initPlugin succeeds, and null again after removeAdapter succeeds; every other
     * public method does nothing while it is null.
     */
    private var plugin: Plugin? = null
    /**
     * Guards fireStart so that fireInit runs at most once per plugin, until initPlugin builds a
     * new plugin.
     */
    private var sessionStarted = false

    override fun initPlugin(
        activity: Activity,
        player: Player,
        content: PlayerContent,
        appDataProvider: AppDataProvider?
    ) {
        // Detaches and clears any earlier plugin first, so a second call does not leave the old
        // adapter attached. If building the options or the adapter throws, plugin stays null and
        // later calls do nothing.
        removeAdapter()
        try {
            Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: initPlugin")

            val options = createOptions(content, appDataProvider)
            log(options)

            // Built before the Plugin is created, so a failure here leaves plugin null.
            val adapter = CustomExoplayer2Adapter(player)

            plugin = Plugin(options, activity)
            plugin?.setActivity(activity)
            plugin?.setAdapter(adapter)

            // A new plugin has not sent its init event yet, so the next fireStart will send one.
            sessionStarted = false
        } catch (e: Exception) {
            Logger.e(ConstantsCore.LOG_TAG, "YouboraManager :: initPlugin", e)
        }
    }

    /**
     * Replaces the options of the running plugin with new ones built from the given content. It
     * leaves sessionStarted and the adapter unchanged, and it does nothing when initPlugin has not
     * produced a plugin.
     */
    override fun updateMetadata(appDataProvider: AppDataProvider?, content: PlayerContent) {
        if (plugin != null && plugin?.options != null) {
            try {
                plugin?.let {
                    val options = createOptions(content, appDataProvider)
                    log(options)
                    it.options = options
                }
            } catch (e: Exception) {
                Logger.e(ConstantsCore.LOG_TAG, "YouboraManager :: updateMetadata", e)
            }
        }
    }

    /**
     * Only the first call after initPlugin reaches fireInit. If fireInit throws, sessionStarted
     * stays false, so a later call tries again.
     */
    override fun fireStart() {
        if (plugin != null && !sessionStarted) {
            try {
                Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: fireStart")
                plugin?.fireInit()
                sessionStarted = true
            } catch (e: Exception) {
                Logger.e(ConstantsCore.LOG_TAG, "YouboraManager :: fireStart", e)
            }
        }
    }

    /**
     * Does not check or reset sessionStarted, so after a stop, fireStart sends no new init until
     * initPlugin runs again.
     */
    override fun fireStop() {
        if (plugin != null) {
            try {
                Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: fireStop")
                plugin?.fireStop()
            } catch (e: Exception) {
                Logger.e(ConstantsCore.LOG_TAG, "YouboraManager :: fireStop", e)
            }
        }
    }

    /**
     * Also called at the start of initPlugin. plugin is set to null only when removeAdapter does
     * not throw; after a failure the old plugin is kept.
     */
    override fun removeAdapter() {
        try {
            plugin?.removeAdapter()
            plugin = null
        } catch (e: Exception) {
            Logger.e(ConstantsCore.LOG_TAG, "YouboraManager :: removeAdapter", e)
        }
    }

    /**
     * Builds a new Options object on each call and keeps no state between calls. With a null
     * appDataProvider, isEnabled falls back to YOUBORA_DEFAULT_ENABLED, the TV branches are
     * skipped, and username and dimensions 9, 10 and 14 are null.
     */
    private fun createOptions(
        content: PlayerContent,
        appDataProvider: AppDataProvider?
    ): Options {

        return Options().apply {
            accountCode = ConstantsCore.YOUBORA_ACCOUNT
            isEnabled = appDataProvider?.provideSettingsYouboraEnabled() ?: ConstantsCore.YOUBORA_DEFAULT_ENABLED
            username = appDataProvider?.provideProfileId()

            // deviceCode is set only for TV; otherwise it keeps the default value from Options.
            if (appDataProvider?.provideIsTv() == true) {
                deviceCode = "AndroidTV"
            }

            contentTitle = content.youboraContentTitle
            program = content.youboraContentProgram
            // durationSeconds is widened to Double, so 5400 becomes 5400.0.
            contentDuration = content.durationSeconds.toDouble()
            contentIsLive = content.isLive
            contentResource = content.contentUrl
            networkConnectionType = if (connectivityManager.isMobileDataConnected) {
                YouboraEnums.ConnectionTypes.WIRED.value
            } else {
                YouboraEnums.ConnectionTypes.WIFI.value
            }
            isParseManifest = false
            isParseCdnNode = false
            parseCdnNodeList = arrayListOf("Akamai")
            isHttpSecure = true
            adIgnore = false
            isAutoDetectBackground = false
            userObfuscateIp = false
            userType = ""
            contentIsLiveNoSeek = true

            // Custom dimensions
            val widevineLevel = deviceManager.getWidevineLevel()
            contentCustomDimension1 = if (widevineLevel == WidevineDrm.WidevineLevel.L3.level) {
                ConstantsCore.YOUBORA_CUSTOM_1_SD
            } else {
                ConstantsCore.YOUBORA_CUSTOM_1_HD
            }
            contentCustomDimension2 = youboraFormatter.formatCountry(content.country)

            // Compares language with the three ContentVersion values in order. VF gives no
            // subtitles with mono, VOST gives subtitles with mono, VM gives subtitles with multi,
            // and any other value gives the default pair.
            when {
                content.language == YouboraEnums.ContentVersion.VF.value -> {
                    contentCustomDimension3 = ConstantsCore.YOUBORA_CUSTOM_3_NO_SUBS
                    contentCustomDimension4 = ConstantsCore.YOUBORA_CUSTOM_4_MONO
                }
                content.language == YouboraEnums.ContentVersion.VOST.value -> {
                    contentCustomDimension3 = ConstantsCore.YOUBORA_CUSTOM_3_SUBS
                    contentCustomDimension4 = ConstantsCore.YOUBORA_CUSTOM_4_MONO
                }
                content.language == YouboraEnums.ContentVersion.VM.value -> {
                    contentCustomDimension3 = ConstantsCore.YOUBORA_CUSTOM_3_SUBS
                    contentCustomDimension4 = ConstantsCore.YOUBORA_CUSTOM_4_MULTI
                }
                else -> {
                    contentCustomDimension3 = ConstantsCore.YOUBORA_CUSTOM_3_DEFAULT
                    contentCustomDimension4 = ConstantsCore.YOUBORA_CUSTOM_4_DEFAULT
                }
            }

            // Stored as the text "true" or "false", not as a Boolean.
            contentCustomDimension5 = if (content.us24) "true" else "false"

            // The provider's TV flag is checked before the tablet test, so a TV device is never
            // reported as a tablet. With a null provider the choice is only tablet or mobile.
            val deviceType = when {
                appDataProvider?.provideIsTv() == true -> ConstantsCore.YOUBORA_CUSTOM_5_TV
                deviceManager.isTablet() -> ConstantsCore.YOUBORA_CUSTOM_5_TABLET
                else -> ConstantsCore.YOUBORA_CUSTOM_5_MOBILE
            }

            // Dimensions 6 to 8 come from the android.os.Build fields of the running device: the
            // manufacturer plus the device type, then the release with its SDK level in
            // parentheses such as "13 (33)", then model/build id.incremental.
            contentCustomDimension6 = "${Build.MANUFACTURER} $deviceType"
            contentCustomDimension7 = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
            contentCustomDimension8 = "${Build.MODEL}/${Build.ID}.${Build.VERSION.INCREMENTAL}"
            contentCustomDimension9 = appDataProvider?.providePreferredAudioLanguage(content)
            contentCustomDimension10 = appDataProvider?.provideProviderId()
            contentCustomDimension11 = youboraFormatter.formatCsa(content.csa)
            contentCustomDimension12 = if (widevineLevel == WidevineDrm.WidevineLevel.L3.level) {
                ConstantsCore.YOUBORA_CUSTOM_12_L3
            } else {
                ConstantsCore.YOUBORA_CUSTOM_12_L1
            }
            // durationRequestMillis is divided by 1000.0 to give seconds as a Double before
            // formatting, so 1500 ms becomes 1.5.
            contentCustomDimension13 =
                    durationConverter.toReadableString(content.durationRequestMillis / 1000.0)
            contentCustomDimension14 = appDataProvider?.provideAppVersionName()
            // A true isLocale selects the locale constant; otherwise the stream constant is used.
            contentCustomDimension15 = if (content.isLocale) {
                ConstantsCore.YOUBORA_CUSTOM_15_LOCALE
            } else {
                ConstantsCore.YOUBORA_CUSTOM_15_STREAM
            }

            // The Bundle keys come from MediaMetaDataKeys. Audio type, audio channels and price
            // are fixed defaults, and owner and rating are always empty strings, so only the
            // remaining seven keys change with the content.
            contentMetadata = Bundle().apply {
                putString(YouboraEnums.MediaMetaDataKeys.FILENAME.value, content.youboraFilename)
                putString(YouboraEnums.MediaMetaDataKeys.CONTENT_ID.value, content.contentId)
                putString(YouboraEnums.MediaMetaDataKeys.GENRE.value, youboraFormatter.formatGenre(content.genre))
                putString(YouboraEnums.MediaMetaDataKeys.LANGUAGE.value, content.language)
                putString(YouboraEnums.MediaMetaDataKeys.YEAR.value, youboraFormatter.formatProductionYear(content.productionYear))
                putString(YouboraEnums.MediaMetaDataKeys.CASTING.value, youboraFormatter.formatStaff(content.casting))
                putString(YouboraEnums.MediaMetaDataKeys.DIRECTOR.value, youboraFormatter.formatDirector(content.director))
                putString(YouboraEnums.MediaMetaDataKeys.AUDIO_TYPE.value, ConstantsCore.YOUBORA_DEFAULT_AUDIO_TYPE)
                putString(YouboraEnums.MediaMetaDataKeys.AUDIO_CHANNELS.value, ConstantsCore.YOUBORA_DEFAULT_AUDIO_CHANNELS)
                putString(YouboraEnums.MediaMetaDataKeys.OWNER.value, "")
                // Price is stored with putInt, unlike the other entries, which are strings.
                putInt(YouboraEnums.MediaMetaDataKeys.PRICE.value, ConstantsCore.YOUBORA_DEFAULT_PRICE)
                putString(YouboraEnums.MediaMetaDataKeys.RATING.value, "")
            }
        }
    }

    /**
     * Prints every field it reads from the Options just built, rather than from the inputs, so the
     * output matches what the plugin receives. deviceCode is the only field set in createOptions
     * that is not printed here.
     */
    private fun log(options: Options) {
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Account code :: ${options.accountCode}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Enabled :: ${options.isEnabled}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Username :: ${options.username}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Content title :: ${options.contentTitle}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Program :: ${options.program}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Content duration :: ${options.contentDuration}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Content is live :: ${options.contentIsLive}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Content resource :: ${options.contentResource}")
        // contentMetadata is read with a safe call, so a null Bundle prints null instead of
        // throwing.
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Filename :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.FILENAME.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Content id :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.CONTENT_ID.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Genre :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.GENRE.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Language :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.LANGUAGE.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Year :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.YEAR.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Casting :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.CASTING.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Director :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.DIRECTOR.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Owner :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.OWNER.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Price :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.PRICE.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Rating :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.RATING.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Audio type :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.AUDIO_TYPE.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Audio channels :: ${options.contentMetadata?.get(YouboraEnums.MediaMetaDataKeys.AUDIO_CHANNELS.value)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Network connection type :: ${options.networkConnectionType}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Parse Manifest :: ${options.isParseManifest}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Parse CDN Node :: ${options.isParseCdnNode}")
        // The list is serialized by Gson, so it prints as a JSON array instead of through the
        // list's own toString.
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Parse CDN Node list :: ${gson.toJson(options.parseCdnNodeList)}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: HttpSecure :: ${options.isHttpSecure}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Ad ignore :: ${options.adIgnore}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Auto detect background :: ${options.isAutoDetectBackground}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Obfuscate IP :: ${options.userObfuscateIp}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: User type :: ${options.userType}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Content is live no seek :: ${options.contentIsLiveNoSeek}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 1 :: ${options.contentCustomDimension1}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 2 :: ${options.contentCustomDimension2}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 3 :: ${options.contentCustomDimension3}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 4 :: ${options.contentCustomDimension4}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 5 :: ${options.contentCustomDimension5}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 6 :: ${options.contentCustomDimension6}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 7 :: ${options.contentCustomDimension7}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 8 :: ${options.contentCustomDimension8}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 9 :: ${options.contentCustomDimension9}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 10 :: ${options.contentCustomDimension10}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 11 :: ${options.contentCustomDimension11}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 12 :: ${options.contentCustomDimension12}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 13 :: ${options.contentCustomDimension13}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 14 :: ${options.contentCustomDimension14}")
        Logger.d(ConstantsCore.LOG_TAG, "YouboraManager :: Custom 15 :: ${options.contentCustomDimension15}")
    }
}
