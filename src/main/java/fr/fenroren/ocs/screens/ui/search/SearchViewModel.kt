/*
 * Backs the search screen by loading the selected profile, the search base URL and the search
 * results, and publishing each through its own LiveData. Every loader starts a coroutine on
 * mainScope, runs its use case on ioScope with async and await, and then hands the result to a
 * private MutableLiveData behind a read-only view. fetchSearchList builds the query from a base
 * URL and a title, and unwraps a successful page into its list of contents. The tracking methods
 * fill a TrackingBundle with search page constants and pass it to the base class senders.
 */
package fr.fenroren.ocs.screens.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.domain.configurations.GetSearchLinksUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchSearchListUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SearchViewModel(
    appDispatchers: AppDispatchers,
    private val logger: Logger,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val getSearchLinksUseCase: GetSearchLinksUseCase,
    private val fetchSearchListUseCase: FetchSearchListUseCase,
    private val urlHelper: UrlHelper,
    platforms: Platforms,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    /**
     * The public property below reads this delegate during construction, so lazy creates the
     * MutableLiveData as soon as the view model is built.
     */
    private val _selectedProfileLiveData by lazy { MutableLiveData<Output<Profile>?>() }
    val selectedProfileLiveData: LiveData<Output<Profile>?> = _selectedProfileLiveData

    private val _searchUrlLiveData by lazy { MutableLiveData<String?>() }
    val searchUrlLiveData: LiveData<String?> = _searchUrlLiveData

    private val _searchListLiveData by lazy { MutableLiveData<List<OverviewContent?>?>() }
    val searchListLiveData: LiveData<List<OverviewContent?>?> = _searchListLiveData
    private val _errorMessageLiveData by lazy { MutableLiveData<String?>() }
    /**
     * No type is declared here, so the exposed type is MutableLiveData, not LiveData.
     */
    val errorMessageLiveData = _errorMessageLiveData

    fun getCurrentProfile() {
        mainScope.launch {
            // await suspends the main-scope coroutine until the IO work finishes, so the result is
            // assigned back on the main scope.
            val selectedProfileOutput = ioScope.async {
                getSelectedProfileUseCase.execute()
            }.await()
            // Direct value assignment works here because the coroutine resumes in mainScope, not
            // on the IO side.
            _selectedProfileLiveData.value = selectedProfileOutput
        }
    }

    fun initSearchUrl(isChild: Boolean) {
        mainScope.launch {
            val searchUrl = ioScope.async {
                getSearchLinksUseCase.execute(isChild)
            }.await()
            // postValue queues the update, so observers receive it after this coroutine step
            // returns.
            _searchUrlLiveData.postValue(searchUrl)
        }
    }

    fun fetchSearchList(url: String, title: String) {
        mainScope.launch {
            val output = ioScope.async {
                // The title is URL-encoded and appended to the end of url, so url must already end
                // where the search text belongs.
                fetchSearchListUseCase.execute(
                    platforms,
                    "2.4.6",
                    url + urlHelper.urlEncode(title)
                )
            }.await()

            // An Error posts null instead of keeping the last results, so observers can tell a
            // failed search from an empty list.
            when (output) {
                is Output.Success -> _searchListLiveData.postValue((output.result as ContentPage.ContentsList).contents)
                is Output.Error -> _searchListLiveData.postValue(null)
            }
        }
    }

    //==================================================================================
    // Tracking Methods
    //==================================================================================

    fun trackSearchScreenView() {
        TrackingBundle().apply {
            // A screen view carries only the page name.
            putString(TrackingConstants.TrackingVarName.PAGE.value, TrackingConstants.PageName.SEARCH.value)
        }.also {
            sendScreenTracking(it)
        }
    }

    fun trackSearchEvent(searchResultString: String) {
        TrackingBundle().apply {
            putString(TrackingConstants.TrackingVarName.EVENT.value, TrackingConstants.Events.SEARCH.value)
            putString(TrackingConstants.TrackingVarName.PAGE.value, TrackingConstants.PageName.SEARCH.value)
            putString(TrackingConstants.TrackingVarName.EVENT_CATEGORY.value, TrackingConstants.EventCategory.SEARCH.value)
            putString(TrackingConstants.TrackingVarName.EVENT_ACTION.value, TrackingConstants.EventAction.RESULTS.value)
            // The caller's string is the only value here that is not a fixed constant.
            putString(TrackingConstants.TrackingVarName.EVENT_LABEL.value, searchResultString)
        }.also {
            sendEventTracking(it)
        }
    }

}
