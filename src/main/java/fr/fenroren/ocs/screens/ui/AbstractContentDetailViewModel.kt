/*
 * Base view model for content-detail screens. It loads the auth status and three icon holders,
 * saves favourites, decides whether to show the new-favourite popup, starts playback for each
 * content kind, and sends program-detail tracking events. Use cases are passed in on each call
 * rather than kept as fields, so the class holds only LiveData state and the auth flag. Call
 * initLivedatas first: isAuthenticated stays false until the background job it launches stores a
 * result. The play methods launch on mainScope and forward to top-level functions imported under
 * short aliases.
 */
package fr.fenroren.ocs.screens.ui

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.PutUnsyncBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SaveFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForLiveUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.domain.popups.GetNewFavouriteNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.popups.SetNewFavouriteNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import fr.fenroren.ocs.screens.domain.GetCsaIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.models.CsaIconsHolder
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder
import kotlinx.coroutines.async
import fr.fenroren.ocs.screens.ui.playLiveContent as playLive
import fr.fenroren.ocs.screens.ui.playMagazineContent as playMagazine
import fr.fenroren.ocs.screens.ui.playSeriesContent as playSeries
import fr.fenroren.ocs.screens.ui.playTrailerContent as playTrailer
import fr.fenroren.ocs.screens.ui.playUnitaryContent as playUnitary
import kotlinx.coroutines.launch

/**
 * Subclasses get the dispatcher scopes, platforms and trackingManager from AbstractViewModels.
 * This class adds the logger and the Airship manager, which saveFavourite uses.
 */
abstract class AbstractContentDetailViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    logger: Logger,
    trackingManagerUtils: TrackingManagerUtils,
    protected val airshipManager: AirshipManager,
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    /**
     * Starts false and is only written by the job launched in initLivedatas. A read before that
     * job finishes sees false even for a signed-in user.
     */
    private var _isAuthenticated = false;
    private val LOG_TAG = AbstractContentDetailViewModel::class.java.name
    val logger: Logger = logger;

    /**
     * Unlike the other mutable holders, this one is public. Any caller can post to it, while
     * observers should use the read-only view on the next line.
     */
    val _errorWithRetryBundleLiveData = MutableLiveData<Bundle>()
    val errorWithRetryBundleLiveData = _errorWithRetryBundleLiveData as LiveData<Bundle>


    private val _highRightIconsLiveData = MutableLiveData<HighRightIconsHolder>()
    val highRightIconsLiveData = _highRightIconsLiveData as LiveData<HighRightIconsHolder>

    private val _highLeftIconsLiveData = MutableLiveData<HighLeftIconsHolder>()
    val highLeftIconsLiveData = _highLeftIconsLiveData as LiveData<HighLeftIconsHolder>


    private val _csaIconsLiveData = MutableLiveData<CsaIconsHolder>()
    val csaIconsLiveData = _csaIconsLiveData as LiveData<CsaIconsHolder>

    /**
     * This holder and the destination holder are internal, so they can be set by code elsewhere in
     * the module, not only by subclasses.
     */
    internal val _showNewFavouritePopupLiveData = MutableLiveData<Boolean>()
    val showNewFavouritePopupLiveData = _showNewFavouritePopupLiveData as LiveData<Boolean>

    internal val _destinationLiveData = MutableLiveData<Destination>()
    val destinationLiveData = _destinationLiveData as LiveData<Destination>



    /**
     * Read-only view of the flag, so outside code cannot change the auth state.
     */
    val isAuthenticated: Boolean
        get() = _isAuthenticated

    /**
     * Suspends until all three icon holders are loaded. It does not wait for the auth check, which
     * runs on its own, so the method can return while isAuthenticated is still false.
     */
    suspend fun initLivedatas(
        getAuthStatusUseCase: GetAuthStatusUseCase,
        putUnsyncBookmarksUseCase: PutUnsyncBookmarksUseCase,
        getCsaIconsHolderUseCase: GetCsaIconsHolderUseCase,
        getHighRightIconsHolderUseCase: GetHighRightIconsHolderUseCase,
        getHighLeftIconsHolderUseCase: GetHighLeftIconsHolderUseCase
    ) {
        // Launched without waiting, so the icon loads below start at once. Unsynced bookmarks are
        // pushed only after the auth check returns true. If it returns false, nothing is pushed.
        ioScope.launch {
            _isAuthenticated = getAuthStatusUseCase.execute(platforms)
            if (_isAuthenticated) {
                // Push bookmarks that were saved while offline
                putUnsyncBookmarksUseCase.execute(platforms, "2.4.6", trackingManager)
            }
        }
        // Each async is awaited at once, so the three loads run one after another, not in
        // parallel. Assigning value happens in the caller's context, and LiveData allows setValue
        // only on the main thread, so initLivedatas must be called from there.
        _csaIconsLiveData.value =
            ioScope.async {
                getCsaIconsHolderUseCase.execute()
            }.await()
        _highRightIconsLiveData.value =
            ioScope.async {
                getHighRightIconsHolderUseCase.execute()
            }.await()
        _highLeftIconsLiveData.value =
            ioScope.async {
                getHighLeftIconsHolderUseCase.execute()
            }.await()
    }

    /**
     * Runs on the IO scope and returns at once. Callers get no signal when the save ends or
     * whether it succeeded.
     */
    fun saveFavourite(
        contentId: String,
        contentTitle: String,
        isFavourite: Boolean,
        saveFavouriteBookmarkUseCase: SaveFavouriteBookmarkUseCase,
    ) {
        ioScope.launch {
            saveFavouriteBookmarkUseCase.execute(
                platforms,
                "2.4.6",
                contentId,
                isFavourite,
                trackingManager
            )

            // The Airship event is sent only when adding a favourite, and only after the save call
            // returns. Removing a favourite is saved but not tracked.
            if (isFavourite) {
                airshipManager.trackEvent(AirshipManager.EventKeys.EVENT_ADD_TO_FAVORITE, contentTitle)
            }
        }
    }

    /**
     * The popup flag is the negation of the stored never-show-again flag. A stored true posts
     * false and hides the popup; a stored false posts true.
     */
    fun checkShowNewFavouritePopup(getNewFavouriteNeverShowAgainUseCase: GetNewFavouriteNeverShowAgainUseCase) {
        mainScope.launch {
            _showNewFavouritePopupLiveData.value = !getNewFavouriteNeverShowAgainUseCase.execute()
        }
    }

    /**
     * Stores the flag that checkShowNewFavouritePopup reads. Passing true suppresses the popup on
     * later checks.
     */
    fun setNewFavouriteNeverShowAgain(
        setNewFavouriteNeverShowAgainUseCase: SetNewFavouriteNeverShowAgainUseCase,
        neverShowAgain: Boolean
    ) {
        mainScope.launch {
            setNewFavouriteNeverShowAgainUseCase.execute(neverShowAgain)
        }
    }

    /**
     * Each play method follows this pattern: launch on mainScope and call the aliased helper. The
     * playlist use case is moved ahead of the content, matching the helper's parameter order.
     */
    fun playUnitaryContent(
        detailLink: String,
        unitaryContent: UnitaryContent,
        playContentUseCase: PlayContentUseCase,
        createPlaylistForUnitaryUseCase: CreatePlaylistForUnitaryUseCase,
    ) {
        mainScope.launch {
            playUnitary(
                detailLink, createPlaylistForUnitaryUseCase,
                unitaryContent, playContentUseCase
            )
        }
    }

    /**
     * Trailers need only the detail link and the play use case. No playlist or content object is
     * built here.
     */
    fun playTrailerContent(detailLink: String, playContentUseCase: PlayContentUseCase) {
        mainScope.launch {
            playTrailer(detailLink, playContentUseCase)
        }
    }

    /**
     * The live variant also passes liveKey, in second position, before the playlist use case.
     */
    fun playLiveContent(
        detailLink: String,
        liveKey: String,
        liveContent: LiveContent,
        playContentUseCase: PlayContentUseCase,
        createPlaylistForLiveUseCase: CreatePlaylistForLiveUseCase,
    ) {
        mainScope.launch {
            playLive(detailLink, liveKey, createPlaylistForLiveUseCase, liveContent, playContentUseCase)
        }
    }

    /**
     * Magazine and series playback both take an episodeId. It goes second, after detailLink.
     */
    fun playMagazineContent(
        detailLink: String,
        episodeId: String,
        magazineContent: MagazineContent,
        playContentUseCase: PlayContentUseCase,
        createPlaylistForMagazineUseCase: CreatePlaylistForMagazineUseCase,
    ) {
        mainScope.launch {
            playMagazine(detailLink, episodeId, createPlaylistForMagazineUseCase,
                magazineContent, playContentUseCase)
        }
    }

    fun playSeriesContent(
        detailLink: String,
        episodeId: String,
        seriesContent: SeriesContent,
        playContentUseCase: PlayContentUseCase,
        createPlaylistForSeriesUseCase: CreatePlaylistForSeriesUseCase,
    ) {
        mainScope.launch {
            playSeries(detailLink, episodeId, createPlaylistForSeriesUseCase,
                seriesContent, playContentUseCase)
        }
    }

    /**
     * Builds the action with this view model and the list, then runs it at once through its invoke
     * operator inside the launched coroutine.
     */
    fun playContentsListStartLocally(
        ocsPlayerContentsList: List<OcsPlayerContent>,
        playContentUseCase: PlayContentUseCase) {
        mainScope.launch {
            PlayContentsListStartLocallyAction(this@AbstractContentDetailViewModel, ocsPlayerContentsList, playContentUseCase)()
        }
    }

    /**
     * Track actions for one [contentId]
     *
     * @param contentId id of current piece for tracking activated from [parentId]
     * @param actionEvent name of action for tracking
     * @param labelEvent label of action for tracking
     * @param listName name of list for tracking
     * @param parentId the id of content to come to this piece of content
     *
     */
    fun trackContentActionEvent(
        contentId: String,
        actionEvent: String,
        labelEvent: String,
        listName: String,
        parentId: String = ""
    ) {
        // Every event from this method uses the program-details event name and category, so only
        // the ids, list name, action and label differ between calls.
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(
            TrackingVarName.EVENT.value,
            Events.PROGRAM_DETAILS.value
        )
        // The page name comes from substituting contentId into the program-details pattern with
        // String.format.
        trackingBundle.putString(
            TrackingVarName.PAGE.value, String.format(
                PageName.PROGRAM_DETAILS_PATTERN.value,
                contentId
            )
        )
        trackingBundle.putString(TrackingVarName.CONTENT_ID.value, contentId)
        // parentId defaults to an empty string, so this key is always present in the bundle, even
        // when the caller gives no parent.
        trackingBundle.putString(TrackingVarName.PARENT_ID.value, parentId)
        trackingBundle.putString(TrackingVarName.LIST_NAME.value, listName)
        trackingBundle.putString(
            TrackingVarName.EVENT_CATEGORY.value,
            EventCategory.PROGRAM_DETAILS.value
        )
        trackingBundle.putString(TrackingVarName.EVENT_ACTION.value, actionEvent)
        trackingBundle.putString(TrackingVarName.EVENT_LABEL.value, labelEvent)

        // Uses the inherited helper from AbstractViewModels; this class does not dispatch tracking
        // events itself.
        sendEventTracking(trackingBundle)
    }
}
