/*
 * Drives the replay home screen by loading header icons, the replay page (hero zone and sections)
 * and the user's custom contents (my programs and recommendations), each published through its own
 * LiveData. Every loader launches a coroutine on mainScope, runs its use case on ioScope with
 * async/await, and then assigns the result with `value` inside the mainScope coroutine. A failed
 * replay page emits a retry bundle, while failed custom contents only raise an error flag. A
 * bookmark sync must finish before an AfterSyncBookmarksActions value is emitted, which tells
 * observers what to reload next. The tracking methods build TrackingBundles and hand them to the
 * base class's screen and event senders.
 */
package fr.fenroren.ocs.screens.ui.replay

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.CreateReplayRetryBundleUseCase
import fr.fenroren.ocs.core.domain.screens.contents.DeleteMyProgramsUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchReplayPageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchUserCustomContentsUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events.PLAY
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events.RUBRIC
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events.THUMBNAIL
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName.HOME
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.CONTENT_ID
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT_ACTION
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT_CATEGORY
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT_LABEL
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.LIST_NAME
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.LIST_POSITION
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.PAGE
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.PARENT_ID
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.replay.ReplaySection
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.UserCustomContents
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.sections.CustomSection
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.SyncBookmarksUseCase
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ReplayViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val fetchReplayPageUseCase: FetchReplayPageUseCase,
    private val fetchUserCustomContentsUseCase: FetchUserCustomContentsUseCase,
    private val deleteMyProgramsUseCase: DeleteMyProgramsUseCase,
    private val getHighRightIconsHolderUseCase: GetHighRightIconsHolderUseCase,
    private val getHighLeftIconsHolderUseCase: GetHighLeftIconsHolderUseCase,
    private val createReplayRetryBundleUseCase: CreateReplayRetryBundleUseCase,
    private val syncBookmarksUseCase: SyncBookmarksUseCase,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils,
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
    /**
     * Tag passed to every logger.e call in this class; it is the runtime class name.
     */
    private val LOG_TAG = this::class.java.name

    /**
     * Each private MutableLiveData below is exposed only through a read-only LiveData, so values
     * can be emitted from inside this view model alone.
     */
    private val _highRightIconsLiveData = MutableLiveData<HighRightIconsHolder>()
    val highRightIconsLiveData: LiveData<HighRightIconsHolder> = _highRightIconsLiveData

    private val _highLeftIconsLiveData = MutableLiveData<HighLeftIconsHolder>()
    val highLeftIconsLiveData: LiveData<HighLeftIconsHolder> = _highLeftIconsLiveData

    private val _heroZoneLiveData = MutableLiveData<List<OverviewContent>>()
    val heroZoneLiveData: LiveData<List<OverviewContent>> = _heroZoneLiveData

    private val _myProgramsTitleLiveData = MutableLiveData<String>()
    val myProgramsTitleLiveData: LiveData<String> = _myProgramsTitleLiveData

    private val _myProgramsContentsLiveData = MutableLiveData<List<MyProgramsContent>>()
    val myProgramsContentsLiveData: LiveData<List<MyProgramsContent>> = _myProgramsContentsLiveData

    private val _recommendationSectionLiveData = MutableLiveData<CustomSection>()
    val recommendationSectionLiveData: LiveData<CustomSection> = _recommendationSectionLiveData

    private val _sectionsLiveData = MutableLiveData<List<ReplaySection>>()
    val sectionsLiveData: LiveData<List<ReplaySection>> = _sectionsLiveData

    private val _errorWithRetryBundleLiveData = MutableLiveData<Bundle>()
    val errorWithRetryBundleLiveData: LiveData<Bundle> = _errorWithRetryBundleLiveData

    /**
     * Emitting a value here is the only signal that a bookmark sync has finished; the value says
     * what should follow it.
     */
    private val _fetchBookmarksLiveData = MutableLiveData<AfterSyncBookmarksActions>()
    val fetchBookmarksLiveData: LiveData<AfterSyncBookmarksActions> = _fetchBookmarksLiveData

    /**
     * Only ever set to true, on a custom contents error; nothing here resets it to false.
     */
    private val _errorFetchingCustomContentsLiveData = MutableLiveData<Boolean>()
    val errorFetchingCustomContentsLiveData: LiveData<Boolean> = _errorFetchingCustomContentsLiveData

    /**
     * The use case result is discarded, and the action is emitted once execute returns. If execute
     * throws, await rethrows inside the launched coroutine and no action is emitted.
     */
    fun syncBookmarks(afterSyncBookmarksActions: AfterSyncBookmarksActions) {
        mainScope.launch {
            ioScope.async {
                syncBookmarksUseCase.execute(platforms, trackingManager)
            }.await()
            _fetchBookmarksLiveData.value = afterSyncBookmarksActions
        }
    }

    /**
     * Starts three independent coroutines without waiting between them, so the icons, page and
     * custom contents results can arrive in any order. No bookmark sync happens on this path.
     */
    fun initLivedatas() {
        fetchSignage()
        fetchReplayContents()
        fetchUserCustomContents()
    }

    /**
     * Fetches nothing directly: it syncs bookmarks and then emits REFRESH_USER_CUSTOM_CONTENTS,
     * leaving the reload to whoever observes fetchBookmarksLiveData.
     */
    fun refreshUserCustomContents() {
        syncBookmarks(AfterSyncBookmarksActions.REFRESH_USER_CUSTOM_CONTENTS)
    }

    /**
     * The delete use case returns the same Output<UserCustomContents> as a fetch, so its response
     * refreshes my programs and recommendations through the shared handler without a second
     * request.
     */
    fun deleteMyProgramsContents(idsToDelete: List<String>) {
        mainScope.launch {
            ioScope.async {
                deleteMyProgramsUseCase.execute(platforms, "2.4.6", idsToDelete, trackingManager)
            }.await().also { handleUserCustomContentsOutput(it) }
        }
    }

    private fun fetchSignage() {
        mainScope.launch {
            // The left icons are requested only after the right icons have been fetched and
            // assigned, because the two awaits run one after the other in the same coroutine.
            _highRightIconsLiveData.value =
                ioScope.async {
                    getHighRightIconsHolderUseCase.execute()
                }.await()
            _highLeftIconsLiveData.value =
                ioScope.async {
                    getHighLeftIconsHolderUseCase.execute()
                }.await()
        }
    }

    /**
     * Public so it can be called again, for example after a sync, as well as from initLivedatas.
     */
    fun fetchUserCustomContents() {
        mainScope.launch {
            ioScope.async {
                fetchUserCustomContentsUseCase.execute(platforms, "2.4.6", trackingManager)
            }.await().also { handleUserCustomContentsOutput(it) }
        }
    }

    /**
     * On Success the title, padded program list and recommendation section are all updated from
     * one result. On Error only the flag is raised, so earlier values stay on screen. Any other
     * Output subtype changes nothing.
     */
    private fun handleUserCustomContentsOutput(userCustomContentsOutput: Output<UserCustomContents>) {
        if (userCustomContentsOutput is Output.Success) {
            _myProgramsTitleLiveData.value = userCustomContentsOutput.result.myProgramsSection.title
            _myProgramsContentsLiveData.value = completedMyProgramsList(userCustomContentsOutput.result.myProgramsSection.contents)
            _recommendationSectionLiveData.value = userCustomContentsOutput.result.recommendationSection
        } else if (userCustomContentsOutput is Output.Error) {
            logger.e(LOG_TAG, "fetchMyPrograms::error while fetching My Programs content")
            _errorFetchingCustomContentsLiveData.value = true
        }
    }

    // On tablets, a non-empty list is padded with placeholders up to five items
    private fun completedMyProgramsList(
        contents: List<MyProgramsContent.RealMyProgramsContent>,
    ): MutableList<MyProgramsContent> {
        // Copying into a list of the supertype lets FakeMyProgramsContent items be appended to a
        // list of real contents.
        val newContents = mutableListOf<MyProgramsContent>()
        newContents.addAll(contents)
        if (platforms == Platforms.ANDROID_TABLET &&
            newContents.isNotEmpty() &&
            newContents.size < 5
        ) {
            // Example on a tablet with 2 real items: contentsToComplete = 5 - 2 = 3, so the loop
            // adds 3 placeholders and the list ends with 5 items. An empty list, or one with 5 or
            // more items, is returned unchanged.
            val contentsToComplete = 5 - newContents.size
            for (i in 1..contentsToComplete) {
                newContents.add(MyProgramsContent.FakeMyProgramsContent(-1))
            }
        }
        return newContents
    }

    /**
     * Called only from initLivedatas. Hero zone and sections are set from the same successful
     * result, so they always come from one page response.
     */
    private fun fetchReplayContents() {
        mainScope.launch {
            ioScope.async {
                fetchReplayPageUseCase.execute(platforms, "2.4.6")
            }.await().also { output ->
                if (output is Output.Success) {
                    _heroZoneLiveData.value = output.result.heroZoneContents
                    _sectionsLiveData.value = output.result.sections
                } else if (output is Output.Error) {
                    logger.e(LOG_TAG, "fetchReplayContents::error while fetching replay page content")
                    // The retry bundle comes from its own use case rather than from the failed
                    // output. The hero zone and sections keep whatever they held before.
                    _errorWithRetryBundleLiveData.value = createReplayRetryBundleUseCase.execute()
                }
            }
        }
    }

    // Tracking

    fun trackHomeScreenView() {
        // A screen view carries only the page key.
        val bundle = TrackingBundle().apply {
            putString(PAGE.value, HOME.value)
        }
        sendScreenTracking(bundle)
    }

    /**
     * contentId is sent both as CONTENT_ID and as EVENT_LABEL, and PARENT_ID is always the literal
     * "undefined".
     */
    fun trackClickOnPlayEvent(contentId: String) {
        val bundle = TrackingBundle().apply {
            putString(EVENT.value, PLAY.value)
            putString(PAGE.value, HOME.value)
            putString(CONTENT_ID.value, contentId)
            putString(PARENT_ID.value, "undefined")
            putString(EVENT_CATEGORY.value, EventCategory.HOME_PLAY.value)
            putString(EVENT_ACTION.value, EventAction.PLAY_STREAMING.value)
            putString(EVENT_LABEL.value, contentId)
        }
        sendEventTracking(bundle)
    }

    fun trackClickOnThumbnailEvent(
        contentId: String,
        thumbnailPosition: Int,
        sectionId: String?,
    ) {
        val bundle = TrackingBundle().apply {
            putString(EVENT.value, THUMBNAIL.value)
            putString(PAGE.value, HOME.value)
            putString(CONTENT_ID.value, contentId)
            putString(PARENT_ID.value, "undefined")
            // A null sectionId falls back to "undefined", and the position is sent as text, so
            // position 3 becomes "3".
            putString(LIST_NAME.value, sectionId ?: "undefined")
            putString(LIST_POSITION.value, thumbnailPosition.toString())
            putString(EVENT_CATEGORY.value, EventCategory.HOME_CLIC.value)
            putString(EVENT_ACTION.value, EventAction.THUMBNAIL.value)
            putString(EVENT_LABEL.value, contentId)
        }
        sendEventTracking(bundle)
    }

    /**
     * Unlike the play and thumbnail events, this one has no content or parent id; sectionId fills
     * both LIST_NAME and EVENT_LABEL.
     */
    fun trackClickOnSectionTitleEvent(sectionId: String) {
        val bundle = TrackingBundle().apply {
            putString(EVENT.value, RUBRIC.value)
            putString(PAGE.value, HOME.value)
            putString(LIST_NAME.value, sectionId)
            putString(EVENT_CATEGORY.value, EventCategory.HOME_CLIC.value)
            putString(EVENT_ACTION.value, EventAction.RUBRIC.value)
            putString(EVENT_LABEL.value, sectionId)
        }
        sendEventTracking(bundle)
    }

    /**
     * These values are emitted through fetchBookmarksLiveData once syncBookmarks completes.
     * refreshUserCustomContents passes REFRESH_USER_CUSTOM_CONTENTS, and other values come from
     * external callers of syncBookmarks.
     */
    enum class AfterSyncBookmarksActions {
        INIT_ALL,
        REFRESH_USER_CUSTOM_CONTENTS,
    }
}
