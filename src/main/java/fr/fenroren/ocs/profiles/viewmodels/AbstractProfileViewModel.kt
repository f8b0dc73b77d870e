/*
 * Holds the edit state shared by the profile screens: each editable setting has a "new" value that
 * the screen changes and an "original" value, and initValues seeds both from a Profile. The
 * setters change only the "new" values; the avatar and bitrate setters also push the value into
 * LiveData that the UI can observe. initBasics must be awaited from a coroutine before the
 * bitrate, link, message and SD-quality values are read, because until then they hold empty
 * placeholders. The asynchronous actions launch on mainScope and pass their use case to suspend
 * helpers of the same purpose.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.domain.configurations.GetDownloadBitrateUseCase
import fr.fenroren.ocs.core.domain.configurations.GetExternalLinksUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.profiles.PutProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.providers.GetCurrentProviderUseCase
import fr.fenroren.ocs.core.domain.providers.GetOttAccountUrlUseCase
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateHolder
import fr.fenroren.ocs.core.models.configuration.LinkHolder
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.profiles.models.DefaultMessageProvider
import kotlinx.coroutines.launch

/**
 * Base ViewModel holding the profile edition state and behaviours shared by the profile screens.
 */
abstract class AbstractProfileViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
    private val LOG_TAG = AbstractProfileViewModel::class.java.name

    /**
     * Each setting is stored as a new/original pair, so comparing the two shows whether the user
     * changed it since initValues.
     */
    protected var newName: String = ""
    protected var originalName: String = ""
    protected var newAvatarId: String = ""
    protected var originalAvatarId: String = ""
    protected var newIsChild: Boolean = false
    /**
     * Copies newIsChild at construction, so both start at false; initValues sets both again from
     * the profile.
     */
    protected var originalIsChild: Boolean = newIsChild

    /**
     * Holds the bitrate key as a plain string, taken from the key of the profile's
     * downloadBitrateKey.
     */
    protected var newDownloadBitrateKey: String = ""

    protected var originalDownloadBitrateKey: String = ""
    protected var newAllowDownloadWithMobileData: Boolean = false
    protected var originalAllowDownloadWithMobileData: Boolean = newAllowDownloadWithMobileData
    protected var newAllowDownloadOnSdCard: Boolean = false
    protected var originalAllowDownloadOnSdCard: Boolean = newAllowDownloadOnSdCard
    /**
     * Starts with an empty list until initDownloadBitrateHolder replaces it; the private setter
     * keeps outside code from replacing it.
     */
    var downloadBitrateHolder = DownloadBitrateHolder(emptyList())
        private set
    var externalLinkHolder = LinkHolder(emptyList())
        private set
    var forceSdQuality: Boolean = false
        private set
    /**
     * Blank placeholder message, so adultToChildMessageBody returns an empty body until
     * initMessages has run.
     */
    private var adultToChildMessage = Message(MessageKey.fromKey(""), "", "")

    /**
     * Private backing field, written only through initValues and setDownloadBitrateKey, while the
     * read-only downloadBitrateKeyLiveData is what callers see.
     */
    private val _downloadBitrateKeyLiveData = MutableLiveData<String>()
    val downloadBitrateKeyLiveData: LiveData<String>
        get() = _downloadBitrateKeyLiveData

    /**
     * Unlike the private backing fields, this one is internal, so code elsewhere in the module can
     * post to it directly.
     */
    internal val _providerLiveData = MutableLiveData<Provider>()
    val providerLiveData: LiveData<Provider>
        get() = _providerLiveData

    internal val _putProfileLiveData = MutableLiveData<Output<Profile>>()
    val putProfileLiveData: LiveData<Output<Profile>>
        get() = _putProfileLiveData

    internal val _selectProfileLiveData = MutableLiveData<Output<Profile>>()
    val selectProfileLiveData: LiveData<Output<Profile>>
        get() = _selectProfileLiveData

    private val _avatarIdLiveData = MutableLiveData<String>()
    val avatarIdLiveData: LiveData<String>
        get() = _avatarIdLiveData

    internal val _avatarResourceIdLiveData = MutableLiveData<Int>()
    val avatarResourceIdLiveData: LiveData<Int>
        get() = _avatarResourceIdLiveData

    internal val _ottAccountUrlLiveData = MutableLiveData<Output<String>>()
    val ottAccountUrlLiveData: LiveData<Output<String>>
        get() = _ottAccountUrlLiveData

    internal val _destinationLiveData = MutableLiveData<Destination>()
    val destinationLiveData: LiveData<Destination>
        get() = _destinationLiveData

    /**
     * Only the body of the message is exposed; its key and other text stay private.
     */
    val adultToChildMessageBody: String
        get() = adultToChildMessage.body

    /**
     * Loads, one after the other, the download bitrates, the external links, the adult to child
     * message and the forced SD quality setting.
     */
    protected suspend fun initBasics(
        getDownloadBitrateUseCase: GetDownloadBitrateUseCase,
        getExternalLinksUseCase: GetExternalLinksUseCase,
        getMessageUseCase: GetMessageUseCase,
        getLocaleForceSdQualityUseCase: GetLocaleForceSdQualityUseCase,
        defaultMessageProvider: DefaultMessageProvider
    ) {
        // Each step is a suspend call that finishes before the next one starts, so if one throws,
        // the later holders keep their empty defaults.
        initDownloadBitrateHolder(getDownloadBitrateUseCase)
        initExternalLinks(getExternalLinksUseCase)
        initMessages(getMessageUseCase, defaultMessageProvider)
        initForceSdQuality(getLocaleForceSdQualityUseCase)
    }

    private suspend fun initDownloadBitrateHolder(getDownloadBitrateUseCase: GetDownloadBitrateUseCase) {
        downloadBitrateHolder = getDownloadBitrateUseCase.execute()
    }

    private suspend fun initExternalLinks(getExternalLinksUseCase: GetExternalLinksUseCase) {
        externalLinkHolder = getExternalLinksUseCase.execute()
    }

    private suspend fun initMessages(
        getMessageUseCase: GetMessageUseCase,
        defaultMessageProvider: DefaultMessageProvider
    ) {
        // Asks for the SWITCH_ADULT_TO_CHILD message and passes the provider's
        // adultToChildDefaultMessage as the last argument.
        adultToChildMessage = getMessageUseCase.execute(
            MessageKey.SWITCH_ADULT_TO_CHILD,
            "",
            defaultMessageProvider.adultToChildDefaultMessage
        )
    }

    private suspend fun initForceSdQuality(getLocaleForceSdQualityUseCase: GetLocaleForceSdQualityUseCase) {
        forceSdQuality = getLocaleForceSdQualityUseCase.execute()
    }

    /**
     * Copies the profile settings into both the original and the edited values.
     */
    protected fun initValues(profile: Profile, getAvatarsHolderUseCase: GetAvatarsHolderUseCase) {
        // For every pair, the new value is read from the profile and then copied into the
        // original, so right after this call no setting counts as changed.
        newName = profile.name
        originalName = newName
        newAvatarId = profile.avatarId
        originalAvatarId = newAvatarId
        newIsChild = profile.isChild
        originalIsChild = newIsChild
        newDownloadBitrateKey = profile.downloadBitrateKey.key
        originalDownloadBitrateKey = newDownloadBitrateKey
        newAllowDownloadWithMobileData = profile.allowDownloadWithMobileData
        originalAllowDownloadWithMobileData = newAllowDownloadWithMobileData
        newAllowDownloadOnSdCard = profile.allowDownloadOnSdCard
        originalAllowDownloadOnSdCard = newAllowDownloadOnSdCard
        // Publishes the loaded values so observers show the profile's bitrate and avatar.
        // LiveData.setValue must be called on the main thread.
        _downloadBitrateKeyLiveData.value = newDownloadBitrateKey
        _avatarIdLiveData.value = newAvatarId
        // Resolving the avatar image id is launched here and finishes later, so the resource id
        // may arrive after this method returns.
        updateAvatarResourceIdLiveData(newAvatarId, getAvatarsHolderUseCase)
    }

    /**
     * Only the name field changes; no LiveData is updated, so observers are not told.
     */
    fun setName(name: String) {
        newName = name
    }

    fun setAvatarId(avatarId: String, getAvatarsHolderUseCase: GetAvatarsHolderUseCase) {
        // Unlike setName, this updates the observable avatar id at once and then starts the lookup
        // of the drawable resource.
        newAvatarId = avatarId
        _avatarIdLiveData.value = avatarId
        updateAvatarResourceIdLiveData(avatarId, getAvatarsHolderUseCase)
    }

    private fun updateAvatarResourceIdLiveData(avatarId: String, getAvatarsHolderUseCase: GetAvatarsHolderUseCase) {
        // The resource id is posted only after the avatars holder is fetched, so
        // avatarResourceIdLiveData can lag behind avatarIdLiveData.
        mainScope.launch {
            _avatarResourceIdLiveData.value = getAvatarsHolderUseCase.execute().getAvatarResourceId(avatarId)
        }
    }

    fun setIsChild(isChild: Boolean) {
        newIsChild = isChild
    }

    fun setDownloadBitrateKey(downloadBitrateKey: String) {
        // Updates both the field and the LiveData, so a screen observing
        // downloadBitrateKeyLiveData sees the new choice immediately.
        newDownloadBitrateKey = downloadBitrateKey
        _downloadBitrateKeyLiveData.value = downloadBitrateKey
    }

    fun setAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean) {
        newAllowDownloadWithMobileData = allowDownloadWithMobileData
    }

    fun setAllowDownloadOnSdCard(allowDownloadOnSdCard: Boolean) {
        newAllowDownloadOnSdCard = allowDownloadOnSdCard
    }

    fun setForceSdQuality(
        forceSdQuality: Boolean,
        setLocaleForceSdQualityUseCase: SetLocaleForceSdQualityUseCase
    ) {
        // The local flag changes only after the use case returns; if the call throws,
        // forceSdQuality keeps its previous value.
        mainScope.launch {
            setLocaleForceSdQualityUseCase.execute(forceSdQuality)
            // The qualified this is needed because the parameter has the same name as the
            // property.
            this@AbstractProfileViewModel.forceSdQuality = forceSdQuality
        }
    }

    fun initCurrentProviderLiveData(getCurrentProviderUseCase: GetCurrentProviderUseCase) {
        mainScope.launch {
            // Runs the suspend loader in mainScope, so the call returns at once and the result
            // arrives later.
            loadCurrentProviderLiveData(getCurrentProviderUseCase)
        }
    }

    protected fun putProfile(
        profile: Profile,
        putProfileUseCase: PutProfileUseCase,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ) {
        mainScope.launch {
            // Calls the other putProfile overload, which takes the use case first, so this is not
            // a recursive call.
            putProfile(putProfileUseCase, profile, ocsDownloadSupervisor)
        }
    }

    fun selectProfile(profile: Profile, selectProfileUseCase: SelectProfileUseCase) {
        mainScope.launch {
            // The same launch-and-delegate pattern as putProfile.
            selectProfile(selectProfileUseCase, profile)
        }
    }

    fun initOttAccountUrlLiveData(getOttAccountUrlUseCase: GetOttAccountUrlUseCase) {
        mainScope.launch {
            // Loading is launched and not awaited; the URL result is delivered as an Output
            // through ottAccountUrlLiveData.
            loadOttAccountUrl(getOttAccountUrlUseCase)
        }
    }

    fun redirectToDefaultDestination(getDefaultDestinationUseCase: GetDefaultDestinationUseCase) {
        mainScope.launch {
            // Waits for the default destination and then posts it to destinationLiveData on the
            // main scope.
            _destinationLiveData.value = getDefaultDestination(getDefaultDestinationUseCase)
        }
    }
}
