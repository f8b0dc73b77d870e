/*
 * Backs an about screen. initLiveDatas fills seven read-only LiveData streams: the selected
 * profile id, app version, device model, build id, OS release with SDK level, player version and
 * the legal mentions URL. Each value is set in its own coroutine launched from mainScope, and the
 * two use-case calls run in ioScope and are awaited before publishing. Every value except the URL
 * is also kept in a private string field, which the clipboard methods read. Those fields stay
 * empty until initLiveDatas has run and its coroutines have finished, so copying earlier yields
 * blank values.
 */
package fr.fenroren.ocs.profiles.viewmodels

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetLegalLinksUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.LegalLinkKeys
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.profiles.R
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AboutViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val logger: Logger,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    private val getLegalLinksUseCase: GetLegalLinksUseCase,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(
    appDispatchers,
    platforms,
    trackingManagerUtils
) {
    /**
     * Tag for debug logs, set to the fully qualified class name.
     */
    private val LOG_TAG = AboutViewModel::class.java.name

    private val _userIdLiveData: MutableLiveData<String> = MutableLiveData()
    val userIdLiveData: LiveData<String> = _userIdLiveData

    private val _appVersionLiveData: MutableLiveData<String> = MutableLiveData()
    val appVersionLiveData: LiveData<String> = _appVersionLiveData

    private val _deviceModelLiveData: MutableLiveData<String> = MutableLiveData()
    val deviceModelLiveData: LiveData<String> = _deviceModelLiveData

    private val _deviceVersionLiveData: MutableLiveData<String> = MutableLiveData()
    val deviceVersionLiveData: LiveData<String> = _deviceVersionLiveData

    private val _osVersionLiveData: MutableLiveData<String> = MutableLiveData()
    val osVersionLiveData: LiveData<String> = _osVersionLiveData

    private val _playerVersionLiveData: MutableLiveData<String> = MutableLiveData()
    val playerVersionLiveData: LiveData<String> = _playerVersionLiveData

    private val _legalMentionsUrlLiveData: MutableLiveData<String> = MutableLiveData()
    val legalMentionsUrlLiveData: LiveData<String> = _legalMentionsUrlLiveData

    /**
     * Cached copies of the published values, read by buildSettingsString and
     * copyUserIdToClipboard; each stays an empty string until its matching init coroutine
     * completes.
     */
    private var profileId = ""
    private var appVersion = ""
    private var deviceModel = ""
    private var deviceVersion = ""
    private var osVersion = ""
    private var playerVersion = ""



    /**
     * Starts all seven loads without waiting for any of them. The coroutines finish independently,
     * so observers may receive values in any order, and a second call relaunches every load and
     * publishes again.
     */
    fun initLiveDatas() {
        initUserIdLiveData()
        initAppVersionLiveData()
        initDeviceModelLiveData()
        initDeviceVersionLiveData()
        initOsVersionLiveData()
        initPlayerVersionLiveData()
        initLegalMentionsUrlLiveData()
    }

    /**
     * Awaits the selected profile id from the use case, stores it in profileId for clipboard use,
     * then publishes it.
     */
    private fun initUserIdLiveData() {
        mainScope.launch {
            profileId =
                ioScope.async {
                    getSelectedProfileIdUseCase.execute()
                }.await()
            _userIdLiveData.value = profileId
        }
    }

    private fun initAppVersionLiveData() {
        mainScope.launch {
            // A fixed version literal, not read from the installed package.
            appVersion = "2.4.6 (501)"
            _appVersionLiveData.value = appVersion
        }
    }

    private fun initDeviceModelLiveData() {
        mainScope.launch {
            // Manufacturer and model joined by one space.
            deviceModel = Build.MANUFACTURER +" "+Build.MODEL
            _deviceModelLiveData.value = deviceModel
        }
    }

    private fun initDeviceVersionLiveData() {
        mainScope.launch {
            deviceVersion = Build.ID
            _deviceVersionLiveData.value = deviceVersion
        }
    }

    private fun initOsVersionLiveData() {
        mainScope.launch {
            // Release name followed by the API level in parentheses; for example, release "13"
            // with SDK 33 gives "13 (33)".
            osVersion = Build.VERSION.RELEASE+" ("+Build.VERSION.SDK_INT+")"
            _osVersionLiveData.value = osVersion
        }
    }

    private fun initPlayerVersionLiveData() {
        mainScope.launch {
            playerVersion = "1.1.14"
            _playerVersionLiveData.value = playerVersion
        }
    }

    /**
     * Fetches the legal links and publishes only the legal mentions URL. If no link exists for
     * that key, the LiveData is never set, so observers receive no value.
     */
    private fun initLegalMentionsUrlLiveData() {
        mainScope.launch {
            val links = ioScope.async {
                getLegalLinksUseCase.execute()
            }.await()
            val legalMentionsLink = links.getLink(LegalLinkKeys.LEGAL_MENTIONS.key)
            legalMentionsLink?.let {
                _legalMentionsUrlLiveData.value = legalMentionsLink.url
            }
        }

    }


    /**
     * Copies the cached profile id as plain text. If the clipboard service is unavailable, the
     * nullable cast yields null and nothing is copied, although the id is still logged.
     */
    fun copyUserIdToClipboard(context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        logger.d(LOG_TAG, "userId = $profileId")
        val clip = ClipData.newPlainText("AboutClip", profileId)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * Handles a null clipboard the same way as copyUserIdToClipboard, but copies the multi-line
     * summary from buildSettingsString.
     */
    fun copySettingsToClipboard(context: Context, deviceManager: DeviceManager) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val settingsString = buildSettingsString(context, deviceManager)
        logger.d(LOG_TAG, "settingsString = $settingsString")
        val clip = ClipData.newPlainText("AboutClip", settingsString)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * Builds six "title : value" lines, each ending in a newline, from localized row titles and
     * the cached fields. The player row also appends the Widevine level.
     */
    private fun buildSettingsString(context: Context, deviceManager: DeviceManager): String {
        // Only an exact match with the L1 level reports "L1"; any other value returned by the
        // device manager is reported as "L3".
        val widevineLevel = if (deviceManager.getWidevineLevel() == WidevineDrm.WidevineLevel.L1.level) "L1" else "L3"
        val userIdRowTitle = context.getString(R.string.about_row_user_id)
        val userIdRowValue = profileId
        val appVersionRowTitle = context.getString((R.string.about_row_app_version))
        val appVersionRowValue = appVersion
        val deviceModelRowTitle = context.getString((R.string.about_row_device_model))
        val deviceRowValue = deviceModel
        val deviceVersionRowTitle = context.getString((R.string.about_row_device_version))
        val deviceVersionRowValue = deviceVersion
        val osVersionRowTitle = context.getString((R.string.about_row_os_version))
        val osVersionRowValue = osVersion
        val playerVersionRowTitle = context.getString((R.string.about_row_player_version))
        // For example, playerVersion "1.1.14" on an L1 device gives the row value "1.1.14 (L1)".
        val playerVersionRowValue = "$playerVersion ($widevineLevel)"

        return "$userIdRowTitle : $userIdRowValue\n"+
                "$appVersionRowTitle : $appVersionRowValue\n"+
                "$deviceModelRowTitle : $deviceRowValue\n"+
                "$deviceVersionRowTitle : $deviceVersionRowValue\n"+
                "$osVersionRowTitle : $osVersionRowValue\n"+
                "$playerVersionRowTitle : $playerVersionRowValue\n"
    }

}
