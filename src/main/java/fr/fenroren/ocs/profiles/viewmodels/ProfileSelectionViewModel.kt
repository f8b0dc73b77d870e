/*
 * Loads the account's profiles and avatar data for a profile selection screen and exposes them,
 * plus the result of choosing a profile, as read-only LiveData. initLiveDatas and selectProfile
 * each launch on mainScope, run their use case on ioScope through async/await, then set the
 * LiveData value back on mainScope. The selected profile id and the can-add flag are published
 * only after a successful profile fetch. deleteDeeplink runs entirely on ioScope and publishes
 * nothing.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import fr.fenroren.ocs.commons.app.models.AvatarsHolder
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.DeleteDeeplinkUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchAndStoreProfilesUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * mainScope, ioScope and trackingManager used below are not declared here, so they come from
 * AbstractViewModels.
 */
class ProfileSelectionViewModel(
    appDispatcher: AppDispatchers,
    platforms: Platforms,
    private val fetchAndStoreProfilesUseCase: FetchAndStoreProfilesUseCase,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    private val selectProfileUseCase: SelectProfileUseCase,
    private val logger: Logger,
    private val getAvatarsHolderUseCase: GetAvatarsHolderUseCase,
    private val deleteDeeplinkUseCase: DeleteDeeplinkUseCase,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatcher, platforms, trackingManagerUtils) {

    /**
     * Public instance property holding the fully qualified class name, passed as the tag to each
     * logger.d call.
     */
    val LOG_TAG = ProfileSelectionViewModel::class.java.name

    // Get Profiles request livedata
    private val _profilesListLiveData = MutableLiveData<List<Profile>>()
    val profilesListLivedata: LiveData<List<Profile>>
        get() = _profilesListLiveData

    // Avatars holder livedata
    private val _avatarsHolderLiveData = MutableLiveData<AvatarsHolder>()
    val avatarsHolderLiveData: LiveData<AvatarsHolder>
        get() = _avatarsHolderLiveData

    // Profile selected livedata
    private val _profileSelectedIdLiveData = MutableLiveData<String>()
    val profileSelectedIdLiveData: LiveData<String>
        get() = _profileSelectedIdLiveData

    // Can add profile livedata
    private val _canAddProfileLiveData = MutableLiveData<Boolean>()
    val canAddProfileLiveData: LiveData<Boolean>
        get() = _canAddProfileLiveData

    // Profile request livedata
    private val _selectProfileLiveData = MutableLiveData<Output<Profile>>()
    val selectProfileLiveData: LiveData<Output<Profile>>
        get() = _selectProfileLiveData

    /**
     * Starts both loads without waiting on either, so observers may receive avatars before or
     * after the profile list.
     */
    fun initLiveDatas() {
        initProfilesLiveData()
        initAvatarsHolderLiveData()
    }

    private fun initAvatarsHolderLiveData() {
        mainScope.launch {
            val result = ioScope.async {
                getAvatarsHolderUseCase.execute()
            }.await()
            _avatarsHolderLiveData.value = result
        }
    }

    private fun initProfilesLiveData() {
        mainScope.launch {
            val result = ioScope.async {
                fetchAndStoreProfilesUseCase.execute(
                    platforms,
                    "2.4.6",
                    trackingManager
                )
            }.await()

            // On any non-Success Output nothing is posted, so the profile list, can-add flag and
            // selected id keep their previous values, which stay unset on the first call.
            if (result is Output.Success) {
                logger.d(LOG_TAG, "getUserProfiles::fetchAndStoreProfiles SUCCESS")
                // The can-add flag is derived from this list's size: 9 profiles gives true, 10 or
                // more gives false.
                _profilesListLiveData.value = result.result
                // At most 10 profiles per account
                _canAddProfileLiveData.value = result.result.size < 10
                // Runs only after the fetch succeeded and after the list has been posted, so the
                // list observer can fire before the selected id arrives.
                val selectedProfile = ioScope.async {
                    getSelectedProfileIdUseCase.execute()
                }.await()
                _profileSelectedIdLiveData.value = selectedProfile
                logger.d(
                    LOG_TAG,
                    "getUserProfiles:: number of profiles = ${result.result.size} " +
                            "/ selected profile Id = $selectedProfile"
                )
            }
        }
    }

    fun selectProfile(profile: Profile) {
        mainScope.launch {
            val result = ioScope.async {
                selectProfileUseCase.execute(platforms, "2.4.6", profile.profileId)
            }.await()
            // The Output is posted whether it succeeded or not, so observers must check its type.
            _selectProfileLiveData.value = result
        }
    }

    /**
     * Fire-and-forget on ioScope; no LiveData reports when it finishes or whether it failed.
     */
    fun deleteDeeplink() {
        ioScope.launch {
            deleteDeeplinkUseCase.execute()
        }
    }
}
