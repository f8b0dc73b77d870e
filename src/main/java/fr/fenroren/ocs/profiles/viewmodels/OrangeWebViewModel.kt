/*
 * Drives a profile web screen by running domain use cases off the main thread and publishing their
 * results through LiveData. Each public method launches on mainScope, runs its use-case calls
 * inside ioScope.async, awaits them, and then sets the matching MutableLiveData back on mainScope,
 * so observers get one value per call. Both profile methods fetch profiles first, then select one,
 * and publish the Output of the selection step, whether it is a success or an error. The public
 * methods share no state beyond their own LiveData and can be called in any order.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.domain.baseurl.GetOrangeBaseUrlUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import fr.fenroren.ocs.core.domain.profiles.GetOrangeWebViewParamsUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.OrangeWebViewParams
import fr.fenroren.ocs.core.domain.profiles.SelectProfileByExternalIdUseCase
import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.RequestType

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Each of the four read-only LiveData streams below is fed by one public method; mainScope,
 * ioScope, platforms and trackingManager come from AbstractViewModels.
 */
class OrangeWebViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val getOrangeWebViewParamsUseCase: GetOrangeWebViewParamsUseCase,
    private val fetchProfilesAndRouteUseCase: FetchProfilesAndRouteUseCase,
    private val selectProfileByExternalIdUseCase: SelectProfileByExternalIdUseCase,
    private val selectProfileUseCase: SelectProfileUseCase,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val getOrangeBaseUrlUseCase: GetOrangeBaseUrlUseCase,
    private val getDefaultDestinationUseCase: GetDefaultDestinationUseCase,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    /**
     * The mutable backing field stays private so only this class can emit, while views observe the
     * read-only webViewParamsLiveData.
     */
    private val _webViewParamsLiveData: MutableLiveData<OrangeWebViewParams> = MutableLiveData()
    val webViewParamsLiveData: LiveData<OrangeWebViewParams> = _webViewParamsLiveData

    private val _updateProfileLiveData = MutableLiveData<Output<Profile>>()
    val updateProfileLiveData: LiveData<Output<Profile>> = _updateProfileLiveData

    private val _fetchAndSelectByExternalIdLiveData = MutableLiveData<Output<Profile>>()
    val fetchAndSelectByExternalIdLiveData: LiveData<Output<Profile>> =
        _fetchAndSelectByExternalIdLiveData

    private val _destinationLiveData: MutableLiveData<Destination> =
        MutableLiveData()
    val destinationLiveData: LiveData<Destination> =
        _destinationLiveData

    /**
     * Loads the web view params for a request, using the Orange base URL.
     * @param [requestType] Type of request
     * @param [externalId] External id passed to the params use case
     */
    fun initWebViewParamsLiveData(requestType: RequestType, externalId: String) {
        mainScope.launch {
            // The base URL is fetched first within the same IO block because the params use case
            // takes it as an argument.
            val orangeWebViewParams = ioScope.async {
                val baseUrl = getOrangeBaseUrlUseCase.execute()
                getOrangeWebViewParamsUseCase.execute(
                    requestType,
                    baseUrl,
                    externalId
                )
            }.await()
            // The value is set only after await, back in mainScope, because LiveData requires
            // setValue on the main thread.
            _webViewParamsLiveData.value = orangeWebViewParams
        }
    }

    fun updateCurrentProfile() {
        mainScope.launch {
            val currentProfileOutput = ioScope.async {
                return@async getSelectedProfileUseCase.execute()
            }.await()

            // An Error from reading the selected profile is republished unchanged, and no fetch or
            // selection is attempted.
            when (currentProfileOutput) {
                is Output.Error -> _updateProfileLiveData.value = currentProfileOutput
                is Output.Success -> {
                    // The fetch's return value is discarded, so only the Output of
                    // selectProfileUseCase reaches updateProfileLiveData.
                    val updateProfileOutput = ioScope.async {
                        // The id is taken from the profile selected before the fetch, so the same
                        // profile id is passed to the selection afterward.
                        val profileId: String = currentProfileOutput.result.profileId
                        fetchProfilesAndRouteUseCase.execute(platforms, "2.4.6", trackingManager)
                        selectProfileUseCase.execute(platforms, "2.4.6", profileId)
                    }.await()
                    _updateProfileLiveData.value = updateProfileOutput
                }
            }
        }
    }

    /**
     * Fetches the profiles, then selects the profile with the given external id.
     * @param [externalId] External id of the profile to select
     */
    fun fetchAndSelectProfileByExternalId(externalId: String) {
        mainScope.launch {
            // This follows the same fetch-then-select order as updateCurrentProfile, but selects
            // by the caller's external id and publishes the selection Output.
            val profileOutput = ioScope.async {
                fetchProfilesAndRouteUseCase.execute(platforms, "2.4.6", trackingManager)
                selectProfileByExternalIdUseCase.execute(platforms, "2.4.6", externalId)
            }.await()
            _fetchAndSelectByExternalIdLiveData.value = profileOutput
        }
    }

    /**
     * Publishes the default destination.
     */
    fun redirectToDefaultDestination() {
        mainScope.launch {
            val destination = ioScope.async {
                getDefaultDestinationUseCase.execute(platforms)
            }.await()
            // Every call emits, even when the destination equals the previous one, because
            // LiveData does not drop repeated values.
            _destinationLiveData.value = destination
        }
    }
}
