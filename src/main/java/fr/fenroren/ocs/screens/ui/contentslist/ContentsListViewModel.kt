/*
 * Loads a list of contents and exposes it to the screen through LiveData. The list comes from one
 * of three places: a URL resolved by the child-home use case, a URL given directly, or a page
 * already held in the shared page singleton. Each load publishes title, sorts and filters first,
 * then a ContentsListResult that bundles the contents with both icon holders. Failures publish a
 * retry Bundle instead. The icon holders are fetched once and then cached in fields. Bookmark sync
 * and the tracking helpers are independent of this flow.
 */
package fr.fenroren.ocs.screens.ui.contentslist

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetChildHomeUrlUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateChildHomeRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateContentsListRetryBundleUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentsListUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.contentsList.SortOrFilterItem
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.SyncBookmarksUseCase
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ContentsListViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    val fetchContentsListUseCase: FetchContentsListUseCase,
    private val getHighRightIconsHolderUseCase: GetHighRightIconsHolderUseCase,
    private val getHighLeftIconsHolderUseCase: GetHighLeftIconsHolderUseCase,
    val getChildHomeUrlUseCase: GetChildHomeUrlUseCase,
    val createContentsListRetryBundleUseCase: CreateContentsListRetryBundleUseCase,
    val createChildHomeRetryBundleUseCase: CreateChildHomeRetryBundleUseCase,
    private val contentPageParameterSingleton: ContentPageParameterSingleton,
    val syncBookmarksUseCase: SyncBookmarksUseCase,
    val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils,
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
    val LOG_TAG = ContentsListViewModel::class.java.name
    /**
     * Cache for the icon holders, null until the first list is shown. After that, every later load
     * reuses the stored value instead of calling the use case again.
     */
    private var highRightIconsHolder: HighRightIconsHolder? = null
    private var highLeftIconsHolder: HighLeftIconsHolder? = null

    /**
     * Single error channel for both load paths. A child-home failure posts the bundle from
     * createChildHomeRetryBundleUseCase, and a list failure posts one built from the failed URL.
     */
    private val _errorWithRetryBundleLiveData = MutableLiveData<Bundle>()
    val errorWithRetryBundleLiveData: LiveData<Bundle> = _errorWithRetryBundleLiveData

    private val _titleLiveData = MutableLiveData<String>()
    val titleLiveData: LiveData<String> = _titleLiveData

    private val _sortLiveData = MutableLiveData<List<SortOrFilterItem>>()
    val sortLiveData: LiveData<List<SortOrFilterItem>> = _sortLiveData

    private val _filterLiveData = MutableLiveData<List<SortOrFilterItem>>()
    val filterLiveData: LiveData<List<SortOrFilterItem>> = _filterLiveData

    /**
     * Carries the contents together with both icon holders, so observers receive everything needed
     * to draw the list in one emission.
     */
    data class ContentsListResult(
        val contents: List<OverviewContent>,
        val highRightIconsHolder: HighRightIconsHolder,
        val highLeftIconsHolder: HighLeftIconsHolder
    )

    private val _contentsListLiveData = MutableLiveData<ContentsListResult>()
    val contentsListLiveData: LiveData<ContentsListResult> = _contentsListLiveData

    private val _fetchBookmarksLiveData = MutableLiveData<Output<List<Bookmark>>>()
    val fetchBookmarksLiveData: LiveData<Output<List<Bookmark>>> = _fetchBookmarksLiveData


    /**
     * The use case runs on the IO scope, and its Output is posted unchanged on the main scope.
     * Observers therefore receive success and error alike and must branch on it themselves.
     */
    fun syncBookmarks() {
        mainScope.launch {
            val bookmarks = ioScope.async {
                syncBookmarksUseCase.execute(platforms, trackingManager)
            }.await()
            _fetchBookmarksLiveData.value = bookmarks
        }
    }

    fun fetchChildHome() {
        mainScope.launch {
            val childHomeOutput = ioScope.async {
                getChildHomeUrlUseCase.execute()
            }.await()

            // On success the resolved URL goes straight into fetchContents. On error no URL
            // exists, so the retry bundle is built without one.
            when (childHomeOutput) {
                is Output.Success -> fetchContents(childHomeOutput.result)
                is Output.Error -> _errorWithRetryBundleLiveData.value =
                    createChildHomeRetryBundleUseCase.execute()
            }
        }
    }

    /**
     * Reuses the page in the singleton only when it is a ContentsList whose url equals the
     * requested one. For example, a cached page for "a" and a request for "b" falls through to a
     * network fetch of "b".
     */
    fun showCachedContents(url: String) {
        mainScope.launch {
            val contentPage = contentPageParameterSingleton.contentPage
            if (contentPage is ContentPage.ContentsList && contentPage.url == url) {
                showContentsList(contentPage)
            } else {
                fetchContents(url)
            }
        }
    }

    /**
     * Work is started on mainScope, and only the use case call is moved to ioScope. The LiveData
     * assignments below therefore always happen on the main scope.
     */
    fun fetchContents(url: String) {
        logger.d(LOG_TAG, "fetchContents$url")
        mainScope.launch {
            val fetchContentsListResult = ioScope.async {
                fetchContentsListUseCase.execute(platforms, "2.4.6", url)
            }.await()
            when (fetchContentsListResult) {
                is Output.Success -> {
                    val cachedPage = fetchContentsListResult.result
                    // Title, sorts and filters are set before the icon holders are awaited.
                    // Observers of these three get their values before contentsListLiveData emits.
                    _titleLiveData.value = cachedPage.title
                    _sortLiveData.value =
                        reorderSortOrFilterItemsListToGetActiveItemFirst(cachedPage.sorts)
                    _filterLiveData.value =
                        reorderSortOrFilterItemsListToGetActiveItemFirst(cachedPage.filters)

                    // These two awaits run one after the other. The left holder is requested only
                    // after the right one has returned.
                    val highRightIconsHolder = ioScope.async { getHighRightIconsHolder() }.await()
                    val highLeftIconsHolder = ioScope.async { getHighLeftIconsHolder() }.await()

                    _contentsListLiveData.value =
                        ContentsListResult(
                            cachedPage.contents,
                            highRightIconsHolder,
                            highLeftIconsHolder
                        )
                }
                is Output.Error -> {
                    logger.e(LOG_TAG, "fetchContents::ERROR::${fetchContentsListResult}")
                    // The retry bundle is built from the same URL, so a retry can repeat this
                    // exact fetch.
                    _errorWithRetryBundleLiveData.value =
                        createContentsListRetryBundleUseCase.execute(url)
                }
            }
        }
    }

    /**
     * Mirrors the success branch of fetchContents, but reads title, sorts, filters and contents
     * from the cached page without fetching it.
     */
    private fun showContentsList(contentsList: ContentPage.ContentsList) {
        mainScope.launch {
            _titleLiveData.value = contentsList.title
            _sortLiveData.value =
                reorderSortOrFilterItemsListToGetActiveItemFirst(contentsList.sorts)
            _filterLiveData.value =
                reorderSortOrFilterItemsListToGetActiveItemFirst(contentsList.filters)

            val highRightIconsHolder = ioScope.async { getHighRightIconsHolder() }.await()
            val highLeftIconsHolder = ioScope.async { getHighLeftIconsHolder() }.await()

            _contentsListLiveData.value =
                ContentsListResult(contentsList.contents, highRightIconsHolder, highLeftIconsHolder)
        }
    }

    private suspend fun getHighRightIconsHolder(): HighRightIconsHolder {
        // Returns the cached holder if present. Otherwise it calls the use case and stores the
        // result, so later calls skip the use case. The field is filled only after execute
        // returns.
        return highRightIconsHolder ?: getHighRightIconsHolderUseCase.execute()
            .also { highRightIconsHolder = it }
    }

    private suspend fun getHighLeftIconsHolder(): HighLeftIconsHolder {
        return highLeftIconsHolder ?: getHighLeftIconsHolderUseCase.execute()
            .also { highLeftIconsHolder = it }
    }

    // Keeps only the first active item, placed before all inactive items
    private fun reorderSortOrFilterItemsListToGetActiveItemFirst(unorderedList: List<SortOrFilterItem>): List<SortOrFilterItem> {
        val orderedList = mutableListOf<SortOrFilterItem>()
        if (unorderedList.isNotEmpty()) {
            // Example: for [A inactive, B active, C active, D inactive] the result is [B, A, D]. C
            // is dropped because only the first active item is kept, and the inactive items keep
            // their original order.
            val activeItem = unorderedList.filter { it.active }
            // With no active item, the result is just the inactive items in their original order.
            if (activeItem.isNotEmpty()) {
                orderedList.add(activeItem[0])
            }
            val disabledItems = unorderedList.filter { !it.active }
            if (disabledItems.isNotEmpty()) {
                orderedList.addAll(disabledItems)
            }
        }
        // An empty input gives an empty list.
        return orderedList
    }

    /**
     * pageName is used as a format pattern and title is substituted into it. For example,
     * "contents_%s" with "Films" gives "contents_Films".
     */
    fun trackContentScreenView(pageName: String, title: String) {
        val bundle = TrackingBundle().apply {
            putString(
                TrackingConstants.TrackingVarName.PAGE.value,
                java.lang.String.format(pageName, title)
            )
        }
        sendScreenTracking(bundle)
    }

    /**
     * The page name is sent as given, with no formatting.
     */
    fun trackMyOCSContentScreenView(page: String) {
        val bundle = TrackingBundle().apply {
            putString(TrackingConstants.TrackingVarName.PAGE.value, page)
        }
        sendScreenTracking(bundle)
    }

    /**
     * Each argument is copied into the bundle under its own tracking key, and PARENT_ID is always
     * the literal "undefined". The bundle is sent as an event, not as a screen view.
     */
    fun trackClickOnThumbnailEvent(
        contentId: String,
        page: String,
        event: String,
        contentPosition: String,
        category: String,
        action: String,
        label: String
    ) {
        val bundle = TrackingBundle()
        bundle.putString(TrackingConstants.TrackingVarName.EVENT.value, event)
        bundle.putString(TrackingConstants.TrackingVarName.PAGE.value, page)
        bundle.putString(TrackingConstants.TrackingVarName.CONTENT_ID.value, contentId)
        bundle.putString(TrackingConstants.TrackingVarName.PARENT_ID.value, "undefined")
        bundle.putString(TrackingConstants.TrackingVarName.LIST_POSITION.value, contentPosition)
        bundle.putString(TrackingConstants.TrackingVarName.EVENT_CATEGORY.value, category)
        bundle.putString(TrackingConstants.TrackingVarName.EVENT_ACTION.value, action)
        bundle.putString(TrackingConstants.TrackingVarName.EVENT_LABEL.value, label)
        sendEventTracking(bundle)
    }
}
