/*
 * Backs a profile edition screen. It loads the selected profile, disconnects, deletes the profile
 * and saves edits. Each action launches on mainScope, runs its use cases on ioScope through async
 * and await, and then publishes the result from the main scope. initAndGetSelectedProfile is meant
 * to run first, so that the original values are seeded before autoPutProfile compares each new
 * value with its original. Download settings are saved only on the device, while a name, avatar or
 * child change is sent to the server through putProfile.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.DisconnectUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.profiles.ConvertProfileErrorUseCase
import fr.fenroren.ocs.core.domain.profiles.DeleteProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadBitrateUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadSdCardUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.models.profiles.ProfileApiError
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.profiles.models.DefaultMessageProvider
import fr.fenroren.ocs.profiles.models.ProfileUseCasesHolder
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class OcsProfileEditionViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val logger: Logger,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val disconnectUseCase: DisconnectUseCase,
    private val deleteProfileUseCase: DeleteProfileUseCase,
    private val setLocaleDownloadBitrateUseCase: SetLocaleDownloadBitrateUseCase,
    private val setLocaleDownloadSdCardUseCase: SetLocaleDownloadSdCardUseCase,
    private val setLocaleDownloadMobileDataUseCase: SetLocaleDownloadMobileDataUseCase,
    private val convertProfileErrorUseCase: ConvertProfileErrorUseCase,
    private val airshipManager: AirshipManager,
    trackingManagerUtils: TrackingManagerUtils
) :
    AbstractProfileViewModel(appDispatchers, platforms, trackingManagerUtils) {

    /**
     * The tag passed to logger.d is the fully qualified class name.
     */
    private val LOG_TAG: String = OcsProfileEditionViewModel::class.java.name

    /**
     * Receives both Success and Error outputs, so observers must handle both cases.
     */
    private val _selectedProfileLiveData = MutableLiveData<Output<Profile>>()
    val selectedProfileLiveData: LiveData<Output<Profile>> = _selectedProfileLiveData

    /**
     * Holds the Destination returned by the delete use case, which observers can use to navigate
     * once deletion finishes.
     */
    private val _deleteProfileLiveData = MutableLiveData<Destination>()
    val deleteProfileLiveData: LiveData<Destination> = _deleteProfileLiveData

    private val _errorLiveData = MutableLiveData<Output.Error>()
    val errorLiveData: LiveData<Output.Error> = _errorLiveData

    fun initAndGetSelectedProfile(profileUseCasesHolder: ProfileUseCasesHolder, defaultMessageProvider: DefaultMessageProvider) {
        logger.d(LOG_TAG, "initAndGetSelectedProfile")
        // initBasics and the profile fetch run one after the other on the IO scope, and only the
        // fetch result comes back to the main scope.
        mainScope.launch {
            val output = ioScope.async {
                with(profileUseCasesHolder) {
                    initBasics(
                        getDownloadBitrateUseCase,
                        getExternalLinksUseCase,
                        getMessageUseCase,
                        getLocaleForceSdQualityUseCase,
                        defaultMessageProvider
                    )
                }
                return@async getSelectedProfileUseCase.execute()
            }.await()
            // Values are seeded only on Success; an Error output is still published below without
            // touching them.
            if (output is Output.Success) {
                initValues(output.result, profileUseCasesHolder.getAvatarsHolderUseCase)
            }
            // The value is set after initValues, so an observer reacting to Success sees fields
            // that are already initialised.
            _selectedProfileLiveData.value = output
        }
    }

    fun disconnect() {
        mainScope.launch {
            // Awaiting here means the Airship named user is changed only after the disconnect use
            // case has returned.
            ioScope.async { disconnectUseCase.execute() }.await()
            airshipManager.setNamedUser("")
        }
    }

    fun deleteProfile(profile: Profile) {
        mainScope.launch {
            val destination =
                ioScope.async {
                    // Besides the profile, the delete use case receives the platforms, a fixed
                    // string argument and the tracking manager, and returns where to go next.
                    deleteProfileUseCase.execute(
                        platforms,
                        "2.4.6",
                        profile,
                        trackingManager
                    )
                }.await()
            _deleteProfileLiveData.value = destination
        }
    }

    fun autoPutProfile(
        currentProfile: Profile,
        profileUseCasesHolder: ProfileUseCasesHolder,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ): Boolean { // Returns true if a putProfile request has been made and waiting to be processed
        // This coroutine is not awaited by autoPutProfile, so the Boolean can be returned before
        // the download settings are saved.
        mainScope.launch {
            ioScope.async {
                // Each setting is written only when it differs from its original. For example, if
                // only the SD card flag changed, only setLocaleDownloadSdCardUseCase runs.
                if (newDownloadBitrateKey != originalDownloadBitrateKey) {
                    setLocaleDownloadBitrateUseCase.execute(
                        DownloadBitrateKeys.fromKey(
                            newDownloadBitrateKey
                        )
                    )
                }
                if (newAllowDownloadWithMobileData != originalAllowDownloadWithMobileData) {
                    setLocaleDownloadMobileDataUseCase.execute(
                        newAllowDownloadWithMobileData,
                        ocsDownloadSupervisor
                    )
                }
                if (newAllowDownloadOnSdCard != originalAllowDownloadOnSdCard) {
                    setLocaleDownloadSdCardUseCase.execute(
                        newAllowDownloadOnSdCard,
                        ocsDownloadSupervisor
                    )
                }
            }.await()
        }
        // Only name, avatar id and child flag decide the server call. If the user toggles only
        // mobile data, all three pairs are equal and false is returned.
        return if (newName == originalName &&
            newAvatarId == originalAvatarId &&
            newIsChild == originalIsChild
        ) {
            // No need to put our profile modifications to server as the remaining modifications are only local
            false
        } else {
            // The id, external id, orange flag and avatar URLs are copied from currentProfile,
            // while the editable fields and download settings come from the new values.
            putProfile(
                Profile(
                    currentProfile.profileId,
                    newName,
                    newAvatarId,
                    newIsChild,
                    DownloadBitrateKeys.fromKey(newDownloadBitrateKey),
                    newAllowDownloadWithMobileData,
                    newAllowDownloadOnSdCard,
                    currentProfile.externalId,
                    currentProfile.isOrangeProfile,
                    currentProfile.avatarUrl,
                    currentProfile.avatarUrlName
                ),
                profileUseCasesHolder.putProfileUseCase,
                ocsDownloadSupervisor
            )
            // True only means putProfile was started, and its outcome arrives later.
            true
        }
    }

    /**
     * Passes only the error response to the use case, and returns null when the use case gives no
     * ProfileApiError.
     */
    fun convertProfileError(errorOutput: Output.Error): ProfileApiError? {
        return convertProfileErrorUseCase.execute(errorOutput.errorResponse)
    }

    /**
     * Sends a screen view whose page variable is set to the profile account page name.
     */
    fun trackProfileScreenView() {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(
            TrackingConstants.TrackingVarName.PAGE.value,
            TrackingConstants.PageName.PROFILE_MY_ACCOUNT.value
        )
        sendScreenTracking(trackingBundle)
    }
}
