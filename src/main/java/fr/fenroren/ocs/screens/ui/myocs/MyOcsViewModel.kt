/*
 * Backs the My OCS screen. One init call starts background loads of three empty-list messages, the
 * My OCS page and the latest downloads. The page is split into its resume and favourites sections,
 * and each result goes to its own LiveData for the view to observe. Work runs in ioScope and
 * results are written back inside mainScope coroutines. A failed page fetch either calls the
 * caller's unauthenticated callback or posts a retry bundle through the error LiveData inherited
 * from AbstractContentDetailViewModel. The tracking methods build TrackingBundle key-value sets
 * and hand them to the inherited send methods.
 */
package fr.fenroren.ocs.screens.ui.myocs

import fr.fenroren.ocs.core.commons.Constants
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.CreateMyOcsRetryBundleUseCase
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchMyOcsPageUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsSection
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetLatestDownloadsUseCase
import fr.fenroren.ocs.screens.ui.AbstractContentDetailViewModel

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Only appDispatchers, platforms, logger and the tracking helpers go to the superclass. The three
 * use cases are kept here for the message, page and retry-bundle loads.
 */
class MyOcsViewModel(appDispatchers: AppDispatchers,
                     platforms: Platforms,
                     private val getMessageUsecase: GetMessageUseCase,
                     private val fetchMyOcsPageUseCase: FetchMyOcsPageUseCase,
                     private val createRetryBundleUseCase: CreateMyOcsRetryBundleUseCase,
                     logger: Logger,
                     trackingManagerUtils: TrackingManagerUtils,
                     airshipManager: AirshipManager) : AbstractContentDetailViewModel(appDispatchers, platforms, logger, trackingManagerUtils, airshipManager) {
    companion object {
        /**
         * Version string handed unchanged to FetchMyOcsPageUseCase with every page request.
         */
        private const val PROGRAM_PAGE_VERSION = "2.4.6"
        /**
         * Passed as the only argument to OcsDownloadSupervisor.getLatestDownloads.
         */
        private const val LATEST_DOWNLOADS_COL = 6
    }

    /**
     * Tag for logger calls, built from the fully qualified class name.
     */
    private val LOG_TAG = MyOcsViewModel::class.java.name

    /**
     * Each private MutableLiveData below is written only by this class, and its public getter
     * exposes the same object typed as read-only LiveData for observers.
     */
    private val _resumeEmptyListMessageLiveData = MutableLiveData<String>()
    val resumeEmptyListMessageLiveData: LiveData<String>
        get() = _resumeEmptyListMessageLiveData

    private val _downloadEmptyListMessageLiveData = MutableLiveData<String>()
    val downloadEmptyListMessageLiveData: LiveData<String>
        get() = _downloadEmptyListMessageLiveData

    private val _favouritesEmptyListMessageLiveData = MutableLiveData<String>()
    val favouritesEmptyListMessageLiveData: LiveData<String>
        get() = _favouritesEmptyListMessageLiveData

    /**
     * Filled from the page fetch with whatever getFirstSectionWithThisTitle returns for
     * "reprendre", so that method decides what observers get when no such section exists.
     */
    private val _resumeLiveData = MutableLiveData<MyOcsSection>()
    val resumeLiveData: LiveData<MyOcsSection>
        get() = _resumeLiveData

    private val _favouritesLiveData = MutableLiveData<MyOcsSection>()
    val favouritesLiveData: LiveData<MyOcsSection>
        get() = _favouritesLiveData

    private val _latestDownloadsLiveData = MutableLiveData<List<GetLatestDownloadsUseCase.Result>>()
    val latestDownloadsLiveData: LiveData<List<GetLatestDownloadsUseCase.Result>>
        get() = _latestDownloadsLiveData

    /**
     * The screen calls this to start loading. The three default messages are fallbacks for the
     * message lookups, and unauthenticatedCallback runs when the page fetch reports the
     * unauthenticated error code. Calling it again starts every load afresh.
     */
    fun initMyOcsLivedatas(contentUseCasesHolder: fr.fenroren.ocs.screens.models.ContentUseCasesHolder,
                           resumeEmptyListDefaultMessage: String,
                           downloadsEmptyListDefaultMessage: String,
                           favouritesEmptyListDefaultMessage: String,
                           ocsDownloadSupervisor: fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor,
                           unauthenticatedCallback: () -> Unit) {
        mainScope.launch {
            super.initLivedatas(contentUseCasesHolder.getAuthStatusUseCase,
                    contentUseCasesHolder.putUnsyncBookmarksUseCase,
                    contentUseCasesHolder.getCsaIconsHolderUseCase,
                    contentUseCasesHolder.getHighRightIconsHolderUseCase,
                    contentUseCasesHolder.getHighLeftIconsHolderUseCase)
            // Each of these helpers launches its own coroutine and returns at once, so messages,
            // page and downloads load at the same time and can finish in any order.
            fetchEmptyListsMessages(resumeEmptyListDefaultMessage, downloadsEmptyListDefaultMessage, favouritesEmptyListDefaultMessage)
            fetchMyOcsContents(unauthenticatedCallback)
            getLatestDownloads(ocsDownloadSupervisor)
        }
    }

    private fun fetchEmptyListsMessages(resumeEmptyListDefaultMessage: String,
                                        downloadsEmptyListDefaultMessage: String,
                                        favouritesEmptyListDefaultMessage: String) {
        mainScope.launch {
            // All three async blocks start before the first await, so the lookups overlap. The
            // second argument is an empty string in each.
            val resumeMessageAsync = ioScope.async {
                getMessageUsecase.execute(MessageKey.MY_OCS_NO_PROGRAM_ON_GOING, "", resumeEmptyListDefaultMessage)
            }
            val downloadsMessageAsync = ioScope.async {
                getMessageUsecase.execute(MessageKey.MY_OCS_NO_PROGRAM_DOWNLOADED, "", downloadsEmptyListDefaultMessage)
            }
            val favouritesMessageAsync = ioScope.async {
                getMessageUsecase.execute(MessageKey.MY_OCS_NO_PROGRAM_BOOKMARKED, "", favouritesEmptyListDefaultMessage)
            }
            // The awaits run in fixed order, so the downloads and favourites messages are
            // published only after the resume lookup finishes, even if they completed earlier.
            // Assigning value directly relies on mainScope running on the main thread, since
            // LiveData.setValue must be called there.
            _resumeEmptyListMessageLiveData.value = resumeMessageAsync.await().body
            _downloadEmptyListMessageLiveData.value = downloadsMessageAsync.await().body
            _favouritesEmptyListMessageLiveData.value = favouritesMessageAsync.await().body
        }
    }

    private fun fetchMyOcsContents(unauthenticatedCallback: () -> Unit) {
        mainScope.launch {
            val myOcsPage = ioScope.async {
                fetchMyOcsPageUseCase.execute(platforms, PROGRAM_PAGE_VERSION)
            }
            val myOcsPageOutput = myOcsPage.await()
            // An output that is neither Success nor Error leaves every LiveData untouched.
            if (myOcsPageOutput is Output.Success) {
                val result = myOcsPageOutput.result
                // Both sections come from the same page result and are matched by title text. For
                // example, a page whose sections are titled reprendre, favoris and two others
                // fills these two LiveData and ignores the rest.
                _resumeLiveData.value = result.getFirstSectionWithThisTitle("reprendre")
                _favouritesLiveData.value = result.getFirstSectionWithThisTitle("favoris")
            } else if (myOcsPageOutput is Output.Error) {
                // -507 signals that the user is not authenticated
                if (myOcsPageOutput.errorCode == Constants.USER_NOT_AUTHENTICATED) unauthenticatedCallback()
                else {
                    logger.e(LOG_TAG, "fetchMyOcsContents::error while fetching My OCS page content")
                    // Other errors are reported through the inherited retry-bundle LiveData. The
                    // resume and favourites LiveData are not written in that case, so they keep
                    // any earlier values.
                    _errorWithRetryBundleLiveData.value = createRetryBundleUseCase.execute()
                }
            }
        }
    }

    private fun getLatestDownloads(ocsDownloadSupervisor: fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor) {
        mainScope.launch {
            val latestDownloadsAsync = ioScope.async {
                // The supervisor query runs in ioScope, and the list it returns is published as
                // is, including when it is empty.
                ocsDownloadSupervisor.getLatestDownloads(LATEST_DOWNLOADS_COL)
            }
            _latestDownloadsLiveData.value = latestDownloadsAsync.await()
        }
    }

    fun trackMyOCSScreenView() {
        // Screen views carry only the page name.
        val tracking = TrackingBundle()
        tracking.putString(TrackingVarName.PAGE.value, PageName.MY_OCS.value)
        sendScreenTracking(tracking)
    }

    fun trackSelectContentEvent(contentId: String, eventAction: String) {
        val tracking = TrackingBundle()
        tracking.putString(TrackingVarName.EVENT.value, Events.MY_OCS.value)
        tracking.putString(TrackingVarName.PAGE.value, PageName.MY_OCS.value)
        tracking.putString(TrackingVarName.CONTENT_ID.value, contentId)
        // Parent id is always the literal "undefined", here and in the thumbnail event.
        tracking.putString(TrackingVarName.PARENT_ID.value, "undefined")
        tracking.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.MY_OCS.value)
        tracking.putString(TrackingVarName.EVENT_ACTION.value, eventAction)
        // The content id doubles as the event label, and the caller supplies the action.
        tracking.putString(TrackingVarName.EVENT_LABEL.value, contentId)
        sendEventTracking(tracking)
    }

    fun trackClickOnThumbnailEvent(contentId: String, listName: String, contentPosition: String) {
        val tracking = TrackingBundle()
        tracking.putString(TrackingVarName.EVENT.value, Events.MY_OCS.value)
        tracking.putString(TrackingVarName.PAGE.value, PageName.MY_OCS.value)
        tracking.putString(TrackingVarName.CONTENT_ID.value, contentId)
        tracking.putString(TrackingVarName.PARENT_ID.value, "undefined")
        tracking.putString(TrackingVarName.LIST_NAME.value, listName)
        // The position is sent as a string, and the action is fixed to THUMBNAIL, unlike in
        // trackSelectContentEvent.
        tracking.putString(TrackingVarName.LIST_POSITION.value, contentPosition)
        tracking.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.MY_OCS.value)
        tracking.putString(TrackingVarName.EVENT_ACTION.value, EventAction.THUMBNAIL.value)
        tracking.putString(TrackingVarName.EVENT_LABEL.value, contentId)
        sendEventTracking(tracking)
    }

    fun trackClickOnSectionTitleEvent(listName: String) {
        val tracking = TrackingBundle()
        tracking.putString(TrackingVarName.EVENT.value, Events.MY_OCS.value)
        tracking.putString(TrackingVarName.PAGE.value, PageName.MY_OCS.value)
        // Section-title clicks send no content or parent id. The list name serves as both list
        // name and label, and the action is RUBRIC.
        tracking.putString(TrackingVarName.LIST_NAME.value, listName)
        tracking.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.MY_OCS.value)
        tracking.putString(TrackingVarName.EVENT_ACTION.value, EventAction.RUBRIC.value)
        tracking.putString(TrackingVarName.EVENT_LABEL.value, listName)
        sendEventTracking(tracking)
    }

}
