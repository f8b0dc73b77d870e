/*
 * Loads the selected profile for editing, saves changed download preferences, signs the user out
 * and reports a profile screen view. Each action launches in mainScope, runs its use cases inside
 * ioScope.async and awaits the result, so slow work stays in the IO scope while LiveData is
 * updated from the main scope. Shared settings are set up through initBasics from
 * AbstractProfileViewModel before the profile is fetched. autoSaveProfile compares the new and
 * original download values held by the base class and writes only those that differ.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.DisconnectUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadBitrateUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadSdCardUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.profiles.models.DefaultMessageProvider
import fr.fenroren.ocs.profiles.models.ProfileUseCasesHolder

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class OrangeProfileEditionViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val logger: Logger,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val disconnectUseCase: DisconnectUseCase,
    private val setLocaleDownloadBitrateUseCase: SetLocaleDownloadBitrateUseCase,
    private val setLocaleDownloadSdCardUseCase: SetLocaleDownloadSdCardUseCase,
    private val setLocaleDownloadMobileDataUseCase: SetLocaleDownloadMobileDataUseCase,
    private val airshipManager: AirshipManager,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractProfileViewModel(
    appDispatchers,
    platforms,
    trackingManagerUtils
) {
    /**
     * Uses the fully qualified class name as the tag for logger calls.
     */
    private val LOG_TAG = OrangeProfileEditionViewModel::class.java.name

    /**
     * Receives the full Output from getSelectedProfileUseCase, so observers see both success and
     * error results.
     */
    private val _selectedProfileLiveData = MutableLiveData<Output<Profile?>>()
    val selectedProfileLiveData: LiveData<Output<Profile?>>
        get() = _selectedProfileLiveData

    private val _errorLiveData = MutableLiveData<Output.Error>()
    val errorLiveData: LiveData<Output.Error>
        get() = _errorLiveData

    fun initAndGetSelectedProfile(
        profileUseCasesHolder: ProfileUseCasesHolder,
        defaultMessageProvider: DefaultMessageProvider
    ) {
        logger.d(LOG_TAG, "initAndGetSelectedProfile")
        mainScope.launch {
            // Base settings are initialized and the profile is fetched in one IO block, so
            // initBasics always finishes before the profile lookup starts.
            val result = ioScope.async {
                this@OrangeProfileEditionViewModel.initBasics(
                    profileUseCasesHolder.getDownloadBitrateUseCase,
                    profileUseCasesHolder.getExternalLinksUseCase,
                    profileUseCasesHolder.getMessageUseCase,
                    profileUseCasesHolder.getLocaleForceSdQualityUseCase,
                    defaultMessageProvider
                )

                getSelectedProfileUseCase.execute()
            }.await()

            // initValues runs only on success. Any other Output is still published below, just
            // without the profile values being set up.
            if (result is Output.Success) {
                initValues(
                    result.result,
                    profileUseCasesHolder.getAvatarsHolderUseCase
                )
            }

            // Assigned through value rather than postValue, which LiveData accepts only on the
            // main thread, so this relies on mainScope running there.
            _selectedProfileLiveData.value = result
        }
    }

    fun disconnect() {
        mainScope.launch {
            ioScope.async {
                disconnectUseCase.execute()
            }.await()

            // The Airship named user is reset only after the disconnect use case has finished.
            airshipManager.setNamedUser("")
        }
    }

    /**
     * Save updated profile.
     */
    fun autoSaveProfile(ocsDownloadSupervisor: OcsDownloadSupervisor) {
        mainScope.launch {
            ioScope.async {
                // Each setting is checked on its own, so a save where nothing changed makes no use
                // case call and a single change makes exactly one.
                if (newDownloadBitrateKey != originalDownloadBitrateKey) {
                    // The stored key is converted back to a DownloadBitrateKeys value before it is
                    // saved.
                    setLocaleDownloadBitrateUseCase.execute(
                        DownloadBitrateKeys.fromKey(
                            newDownloadBitrateKey
                        )
                    )
                }
                if (newAllowDownloadWithMobileData != originalAllowDownloadWithMobileData) {
                    // The mobile-data and SD-card setters also take the download supervisor, which
                    // the bitrate setter does not.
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
    }

    fun trackProfileScreenView() {
        // The bundle carries one page-name entry for the profile "my account" page and is sent
        // through the base class's sendScreenTracking.
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(
            TrackingConstants.TrackingVarName.PAGE.value,
            TrackingConstants.PageName.PROFILE_MY_ACCOUNT.value
        )
        sendScreenTracking(trackingBundle)
    }
}
