/*
 * Drives the creation of a new profile. initAndGetNewProfile loads shared settings and a fresh
 * profile on the IO scope, then applies them on the main scope and publishes the profile through
 * newProfileLiveData. saveProfile builds a Profile from the new* fields held by
 * AbstractProfileViewModel and hands it to putProfile. convertProfileError maps an error output to
 * a ProfileApiError.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.profiles.ConvertProfileErrorUseCase
import fr.fenroren.ocs.core.domain.profiles.GetNewProfileUseCase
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

class ProfileCreationViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val logger: Logger,
    private val getNewProfileUseCase: GetNewProfileUseCase,
    private val convertProfileErrorUseCase: ConvertProfileErrorUseCase,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractProfileViewModel(appDispatchers, platforms, trackingManagerUtils) {
    private val LOG_TAG = ProfileCreationViewModel::class.java.name
    /**
     * Kept private so that only this class sets the value; observers get the read-only
     * newProfileLiveData.
     */
    private val _newProfileLiveData: MutableLiveData<Profile> = MutableLiveData<Profile>()
    val newProfileLiveData: LiveData<Profile> = _newProfileLiveData

    fun initAndGetNewProfile(
        profileUseCasesHolder: ProfileUseCasesHolder,
        defaultMessageProvider: DefaultMessageProvider
    ) {
        logger.d(LOG_TAG, "initAndGetNewProfile")
        // Runs on the main scope so that initValues, setAvatarId and LiveData.setValue, which
        // needs the main thread, run there, while each ioScope.async block suspends this coroutine
        // until its result is ready.
        mainScope.launch {
            // initBasics finishes before getNewProfileUseCase runs, and the profile from that last
            // call becomes the block's result.
            val profile: Profile = ioScope.async {
                initBasics(
                    profileUseCasesHolder.getDownloadBitrateUseCase,
                    profileUseCasesHolder.getExternalLinksUseCase,
                    profileUseCasesHolder.getMessageUseCase,
                    profileUseCasesHolder.getLocaleForceSdQualityUseCase,
                    defaultMessageProvider
                )
                getNewProfileUseCase.execute()
            }.await()
            initValues(profile, profileUseCasesHolder.getAvatarsHolderUseCase)
            // Runs only after initValues, so this default avatar is applied later and its value is
            // the one that remains.
            val defaultAvatarId: String =
                ioScope.async { profileUseCasesHolder.getAvatarsHolderUseCase.execute().defaultAvatarId }.await()
            setAvatarId(defaultAvatarId, profileUseCasesHolder.getAvatarsHolderUseCase)
            // Set last, so observers get the profile only after its values and avatar are in
            // place.
            _newProfileLiveData.setValue(profile)
        }
    }

    fun saveProfile(
        profileUseCasesHolder: ProfileUseCasesHolder,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ) {
        // Only the fields the user can edit come from the new* state; the other slots are empty
        // strings or false.
        putProfile(
            Profile(
                "",
                newName,
                newAvatarId,
                newIsChild,
                DownloadBitrateKeys.fromKey(newDownloadBitrateKey),
                newAllowDownloadWithMobileData,
                newAllowDownloadOnSdCard,
                "",
                false,
                "",
                ""
            ),
            profileUseCasesHolder.putProfileUseCase,
            ocsDownloadSupervisor
        )
    }

    /**
     * Returns whatever the use case gives for the error response, which may be null.
     */
    fun convertProfileError(errorOutput: Output.Error): ProfileApiError? {
        return convertProfileErrorUseCase.execute(errorOutput.errorResponse)
    }
}
