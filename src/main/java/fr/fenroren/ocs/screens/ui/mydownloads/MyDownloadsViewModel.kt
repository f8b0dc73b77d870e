/*
 * Backs the downloads screen: it loads the download headers once and relays live download changes
 * to the UI through LiveData. initLiveDatas reads every header from the supervisor on ioScope,
 * adds a bookmark position to unitary headers, then awaits the result on mainScope and publishes
 * the list. createDownloadListener builds one cached listener whose callbacks run on mainScope.
 * Each batch that differs from the previous one goes either to the deleted-ids stream or to the
 * updates stream. Ids registered through setRemovedDownloadIdsFromRemoveMode are held back from
 * the deleted-ids stream once. The tracking methods fill bundles that the base class sends.
 */
package fr.fenroren.ocs.screens.ui.mydownloads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.screens.ui.AbstractContentDetailViewModel
import fr.fenroren.ocs.screens.ui.mydownloads.models.SerializedDownloadHeaderCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MyDownloadsViewModel(appDispatchers: AppDispatchers,
                           platforms: Platforms,
                           logger: Logger,
                           private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
                           trackingManagerUtils: TrackingManagerUtils,
                           airshipManager: AirshipManager) : AbstractContentDetailViewModel(appDispatchers, platforms, logger, trackingManagerUtils, airshipManager) {

    /**
     * Cached so that each later createDownloadListener call returns this same instance; it stays
     * null until the first call.
     */
    private var downloadListener: DownloadListener? = null
    /**
     * The last batch handled by the listener, compared with != so that a batch equal to the
     * previous one is dropped.
     */
    private var lastDownloadUpdatesList: List<DownloadUpdate>? = null

    private val _downloadsHeadersLiveData = MutableLiveData<List<DownloadHeaderResult>>()
    val downloadsHeadersLiveData: LiveData<List<DownloadHeaderResult>> get() = _downloadsHeadersLiveData

    private val _downloadsUpdatesLiveData = MutableLiveData<List<DownloadUpdate>>()
    fun getDownloadsUpdatesLiveData(): LiveData<List<DownloadUpdate>> {
        return _downloadsUpdatesLiveData
    }
    
    private val _loadingLiveData = MutableLiveData<Boolean>()
    val loadingLiveData: LiveData<Boolean> get() = _loadingLiveData

    private val _deletedIdsLiveData = MutableLiveData<List<String>>()
    fun getDeletedIdsLiveData(): LiveData<List<String>> {
        return _deletedIdsLiveData
    }

    /**
     * Exposes the base class scopes, so callers can run work on the same IO and main scopes used
     * here.
     */
    fun getIoCoroutineScope(): CoroutineScope{
        return ioScope
    }

    fun getMainCoroutineScope(): CoroutineScope{
        return mainScope
    }

    fun initLiveDatas(ocsDownloadSupervisor: OcsDownloadSupervisor) {
        initDownloadsHeaders(ocsDownloadSupervisor)
    }

    private fun initDownloadsHeaders(ocsDownloadSupervisor: OcsDownloadSupervisor) {
        mainScope.launch {
            // The lookup runs on ioScope and is awaited inside mainScope, so the LiveData value
            // below is assigned from the main scope's coroutine.
            val downloadHeaders: List<DownloadHeaderResult> = ioScope.async {
                val allHeaders: List<DownloadHeader> = ocsDownloadSupervisor.getAllDownloadsHeaders()
                val headers = mutableListOf<DownloadHeaderResult>()
                for (header in allHeaders) {
                    val headerResult: DownloadHeaderResult
                    when (header) {
                        is DownloadHeader.UnitaryDownloadHeader -> {
                            // A null content id falls back to an empty id, and the bookmark is
                            // still queried with it.
                            val id = header.ocsPlayerContent.contentId ?: ""
                            val playerBookmarkOutput = getPlayerBookmarkUseCase.execute(id)
                            // Any output other than Output.Success gives a position of 0f, so a
                            // missing bookmark never drops the header.
                            val position = if (playerBookmarkOutput is Output.Success) playerBookmarkOutput.result.position else 0f
                            headerResult = DownloadHeaderResult.UnitaryDownloadHeaderResult(header, position)
                        }
                        is DownloadHeader.SerializedDownloadHeader -> headerResult = DownloadHeaderResult.SerializedDownloadHeaderResult(SerializedDownloadHeaderCache(header, getPlayerBookmarkUseCase))
                    }
                    // Serialized headers get no bookmark lookup here; their cache receives the use
                    // case instead. Result order follows the order the supervisor returned.
                    headers.add(headerResult)
                }
                headers
            }.await()
            _downloadsHeadersLiveData.value = downloadHeaders
        }
    }

    fun createDownloadListener(): DownloadListener {
        // Returns the stored listener if one exists; otherwise it creates one and stores it
        // through also before returning it.
        return downloadListener ?: object : DownloadListener {
            override fun onDownloadChanged(updates: List<DownloadUpdate>) {
                // The comparison, the state changes and the LiveData writes all run inside
                // coroutines launched on mainScope.
                mainScope.launch {
                    // Only dispatch when the updates differ from the last received ones
                    if (updates != lastDownloadUpdatesList) {
                        lastDownloadUpdatesList = updates
                        // If even one update is REMOVING, the whole batch takes this branch, and
                        // its other updates are not posted to the updates stream.
                        val removingUpdates = updates.filter { it.status == DownloadStatus.REMOVING }
                        if (removingUpdates.isNotEmpty()) {
                            val removedIds = removingUpdates.map { it.contentId }
                            val deleteIds = removedIds.toMutableList()
                            // Example: removing ids [a, b] with remove-mode ids [b, c] gives
                            // deleteIds [a]. The remove-mode list then becomes [c], so b is
                            // suppressed only once.
                            deleteIds.removeAll(removedDownloadIdsFromRemoveMode)
                            removedDownloadIdsFromRemoveMode.removeAll(removedIds)
                            // When every removal came from remove mode, nothing is posted.
                            if (deleteIds.isNotEmpty()) {
                                _deletedIdsLiveData.value = deleteIds
                            }
                        } else {
                            _downloadsUpdatesLiveData.value = updates
                        }
                    }
                }
            }
        }.also {
            downloadListener = it
        }
    }

    /**
     * Ids deleted through the screen's remove mode. Their REMOVING updates are not reported again
     * as deletions. The listener consumes and clears them.
     */
    private val removedDownloadIdsFromRemoveMode = mutableListOf<String>()
    fun setRemovedDownloadIdsFromRemoveMode(removedDownloadIdsList: List<String>) {
        removedDownloadIdsFromRemoveMode.addAll(removedDownloadIdsList)
    }

    /**
     * Null until createDownloadListener has been called.
     */
    fun getCreatedDownloadListener(): DownloadListener? {
        return downloadListener
    }

    /**
     * Pairs each header with the data the list needs: a resume position for a unitary download, or
     * a cache for a serialized one.
     */
    sealed class DownloadHeaderResult{
        data class UnitaryDownloadHeaderResult(val downloadHeader: DownloadHeader.UnitaryDownloadHeader,
                                               val unitaryDownloadPosition: Float) : DownloadHeaderResult()

        data class SerializedDownloadHeaderResult(val serializedDownloadHeaderCache: SerializedDownloadHeaderCache) : DownloadHeaderResult()
    }

    /**
     * Sends a screen view that carries only the page name.
     */
    fun trackMyOCSDownloadsScreenView() {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(TrackingVarName.PAGE.value, PageName.MY_OCS_DOWNLOADS.value)
        sendScreenTracking(trackingBundle)
    }

    fun trackDownloadEvent(contentId: String) {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(TrackingVarName.EVENT.value, Events.MY_OCS_DOWNLOADS.value)
        trackingBundle.putString(TrackingVarName.PAGE.value, PageName.MY_OCS_DOWNLOADS.value)
        trackingBundle.putString(TrackingVarName.CONTENT_ID.value, contentId)
        // The parent id is always the literal "undefined", and the content id also serves as the
        // event label.
        trackingBundle.putString(TrackingVarName.PARENT_ID.value, "undefined")
        trackingBundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.MY_OCS_DOWNLOADS.value)
        trackingBundle.putString(TrackingVarName.EVENT_ACTION.value, EventAction.PLAY_DOWNLOAD.value)
        trackingBundle.putString(TrackingVarName.EVENT_LABEL.value, contentId)
        sendEventTracking(trackingBundle)
    }
}
