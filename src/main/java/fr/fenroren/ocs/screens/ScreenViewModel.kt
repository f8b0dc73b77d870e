/*
 * Backs a screen with LiveData for login or profile routing, avatars, redirection, URL errors,
 * tracking consent, download progress and the cast intro message. Most public methods launch a
 * coroutine on mainScope and pass this view model to a top-level helper or task object, which can
 * reach the internal use cases and backing LiveData. Use case calls that must wait run through
 * ioScope.async and are awaited before the result is branched on. A play request fetches the
 * content destination, plays the content if it has a best-quality id, and otherwise stores the
 * content page in the shared singleton and emits a redirection bundle. The tracking methods build
 * TrackingBundle events, a download listener is built once and cached, and onCleared runs the
 * stored listener cleanup.
 */
package fr.fenroren.ocs.screens

import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.AirshipManager.EventKeys
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import fr.fenroren.ocs.core.domain.profiles.GetCastIntroShownUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleCastIntroShownUseCase
import fr.fenroren.ocs.core.domain.screens.RedirectToLoginOrProfileUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventLabel
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.domain.user.AnswerTrackingUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingAnsweredUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingExpiredUseCase
import fr.fenroren.ocs.core.domain.user.ResetTrackingUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetGlobalDownloadPercentUseCase
import fr.fenroren.ocs.player.domain.CreateDownloadErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreateOcsErrorListenerUseCase
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import fr.fenroren.ocs.screens.ui.AbstractContentDetailViewModel

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent

/**
 * Many constructor dependencies are internal rather than private, so top-level functions in this
 * module that receive the instance (such as loadLoginOrProfileRedirect or
 * initTrackingAnsweredLiveData) can reach them. The rest stay private because only this class uses
 * them.
 */
class ScreenViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    logger: Logger,
    internal val redirectToLoginOrProfileUseCase: RedirectToLoginOrProfileUseCase,
    internal val getAuthStatusUseCase: GetAuthStatusUseCase,
    internal val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    internal val getAvatarsHolderUseCase: GetAvatarsHolderUseCase,
    internal val fetchProfilesAndRouteUseCase: FetchProfilesAndRouteUseCase,
    internal val fetchContentDestinationUseCase: FetchContentDestinationUseCase,
    internal val createDownloadErrorListenerUseCase: CreateDownloadErrorListenerUseCase,
    internal val createOcsErrorListenerUseCase: CreateOcsErrorListenerUseCase,
    private val connectivityManager: ConnectivityManager,
    private val contentPageParameterSingleton: ContentPageParameterSingleton,
    internal val getTrackingAnsweredUseCase: GetTrackingAnsweredUseCase,
    internal val getTrackingExpiredUseCase: GetTrackingExpiredUseCase,
    private val answerTrackingUseCase: AnswerTrackingUseCase,
    internal val resetTrackingUseCase: ResetTrackingUseCase,
    internal val getMessageUseCase: GetMessageUseCase,
    internal val getCastIntroShownUseCase: GetCastIntroShownUseCase,
    private val setLocaleCastIntroShownUseCase: SetLocaleCastIntroShownUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    airshipManager: AirshipManager
) : AbstractContentDetailViewModel(appDispatchers,
                                   platforms,
                                   logger,
                                   trackingManagerUtils,
                                   airshipManager),
    KoinComponent {
    //region === backing live data ===
    internal val _loginOrProfileLiveData = MutableLiveData<Destination>()
    // Each backing MutableLiveData is internal so the helpers given this view model can post to
    // it, while observers only get the read-only LiveData views declared below.
    internal val _avatarResourceIdToDisplayLiveData = MutableLiveData<AvatarResourceIdResult>()
    internal val _avatarUrlToDisplayLiveData = MutableLiveData<AvatarUrlResult>()
    internal val _fetchProfilesLiveData = MutableLiveData<Destination>()
    // Private, unlike the others: in this class only redirectToDetailContent writes it, with the
    // bundle built from a HomePageDestination.
    private val _redirectionLiveData = MutableLiveData<Bundle>()
    // Receives the detail link itself when fetching the player destination returns Output.Error,
    // so the UI knows which URL failed.
    internal val _errorUrlLiveData = MutableLiveData<String>()
    internal val _trackingAnsweredLiveData = MutableLiveData<Boolean>()
    // Carries the result type of GetGlobalDownloadPercentUseCase unchanged, so observers depend on
    // that use case's Result shape.
    internal val _globalDownloadPercentLiveData = MutableLiveData<GetGlobalDownloadPercentUseCase.Result>()
    internal val _downloadProgressionStatusLiveData = MutableLiveData<DownloadUpdate>()
    internal val _castIntroMessageLiveData = MutableLiveData<String>()
    //endregion

    //region === public live data ===
    val loginOrProfileLiveData: LiveData<Destination> = _loginOrProfileLiveData
    val avatarResourceIdToDisplayLiveData: LiveData<AvatarResourceIdResult> = _avatarResourceIdToDisplayLiveData
    val avatarUrlToDisplayLiveData: LiveData<AvatarUrlResult> = _avatarUrlToDisplayLiveData
    val fetchProfilesLiveData: LiveData<Destination> = _fetchProfilesLiveData
    val redirectionLiveData: LiveData<Bundle> = _redirectionLiveData
    val errorUrlLiveData: LiveData<String> = _errorUrlLiveData
    val trackingAnsweredLiveData: LiveData<Boolean> = _trackingAnsweredLiveData
    val globalDownloadPercentLiveData: LiveData<GetGlobalDownloadPercentUseCase.Result> = _globalDownloadPercentLiveData
    val downloadProgressionStatusLiveData: LiveData<DownloadUpdate> = _downloadProgressionStatusLiveData
    val castIntroMessageLiveData: LiveData<String> = _castIntroMessageLiveData
    //endregion

    //region === val ===
    val LOG_TAG = ScreenViewModel::class.java.name
    // Mutable map from a String key to the last DownloadStatus, held for the lifetime of the view
    // model; it is internal so code given this instance can read and update it.
    internal val downloadProgressionStatusMap = mutableMapOf<String, DownloadStatus>()
    //endregion

    //region === var ===
    internal var downloadListener: DownloadListener? = null
    // Cleanup callback for the download listener, set outside this class; it stays null until
    // then.
    internal var clearDownloadListenerJob: (() -> Unit)? = null
    //endregion

    //region === lifecycle methods ===
    override fun onCleared() {
        super.onCleared()
        // Runs after super.onCleared(); if no cleanup callback was ever stored, the safe call does
        // nothing.
        clearDownloadListenerJob?.invoke()
    }
    //endregion

    //region === public methods ===
    fun initOcsDownloadSupervisor(
        uiLiveDataHolder: UiLiveDataHolder,
        ocsDownloadSupervisor: OcsDownloadSupervisor,
        downloadButtonViewModel: DownloadButtonViewModel
    ) {
        // The suspend top-level overload of the same name receives this view model, the
        // supervisor, the UI holder and the button view model inside the mainScope coroutine.
        mainScope.launch {
            initOcsDownloadSupervisor(this@ScreenViewModel, ocsDownloadSupervisor, uiLiveDataHolder, downloadButtonViewModel)
        }
    }

    // Returns the cached listener when one is set. Otherwise a new one is built for the given
    // supervisor and cached, and the supervisor passed on a later call is ignored while a listener
    // is cached.
    internal fun getDownloadListener(ocsDownloadSupervisor: OcsDownloadSupervisor): DownloadListener {
        return downloadListener ?: DownloadListenerImpl(this, ocsDownloadSupervisor).also { downloadListener = it }
    }
    // The default popup title and message are passed through unchanged to
    // loadChildLoginOrProfileRedirect together with the popup factory and UI holder.
    fun redirectToLoginOrProfileForChild(popupDefaultTitle: String, popupDefaultMessage: String, uiLiveDataHolder: UiLiveDataHolder, popupFactory: PopupFactory) {
        mainScope.launch {
            loadChildLoginOrProfileRedirect(this@ScreenViewModel, popupDefaultTitle, popupDefaultMessage, popupFactory, uiLiveDataHolder)
        }
    }

    fun redirectToLoginOrProfile() {
        mainScope.launch {
            // The redirect decision is delegated to loadLoginOrProfileRedirect, which receives
            // this view model and can therefore post to _loginOrProfileLiveData.
            loadLoginOrProfileRedirect(this@ScreenViewModel)
        }
    }

    fun updateAvatarToDisplay(imageView: ImageView) {
        logger.d(LOG_TAG, "updateAvatarToDisplay")
        mainScope.launch {
            // The ImageView travels with the result objects (AvatarResourceIdResult,
            // AvatarUrlResult), so the observer knows which view to fill.
            runUpdateAvatarToDisplay(imageView)
        }
    }

    // A null profile still launches a coroutine, but the let block skips it, so no avatar LiveData
    // is touched.
    internal fun initProfileAvatarLiveData(selectedProfile: Profile?, imageView: ImageView) {
        mainScope.launch {
            selectedProfile?.let { initProfileAvatarLiveData(this@ScreenViewModel, it, imageView) }
        }
    }

    // Called from runUpdateAvatarToDisplay when the user is authenticated but has no selected
    // profile.
    internal fun fetchLocaleProfiles() {
        mainScope.launch {
            // A new FetchLocaleProfilesTask is built for every call, so no task state carries over
            // between calls.
            FetchLocaleProfilesTask(this@ScreenViewModel).run()
        }
    }

    fun redirectToDetailContent(url: String) {
        logger.d(LOG_TAG, "redirectToDetailContent::url = $url")
        mainScope.launch {
            loadDetailContentRedirect(this@ScreenViewModel, url)
        }
    }

    /**
     * The purpose of this method is to transform the output of the use case into the navigation destination and feed the associated LiveData
     * @param contentDestinationResultOutput The object resulting from the use case for searching for content
     */
    internal fun redirectToDetailContent(contentDestinationResultOutput: Output.Success<FetchContentDestinationUseCase.Result>) {
        //We feed the content page parameter singleton that will be reused to display the page on the detail side
        contentPageParameterSingleton.setContentPage(contentDestinationResultOutput.result.contentPage)
        //Turns the home page destination into a bundle
        _redirectionLiveData.value = (contentDestinationResultOutput.result.destination as Destination.HomePageDestination).toExtra()
    }

    /**
     * Requests the player destination for the given content
     * @param detailLink The detail link of the content to play
     * @param contentId The identifier of the content to play
     * @param contentUseCasesHolder The object containing the various collected metadata
     */
    fun requestGenericPlayerDestination(detailLink:String, contentId:String, contentUseCasesHolder: ContentUseCasesHolder) {
        // Returns at once: the fetch, the playability check and the play or redirect decision all
        // happen in the launched coroutine.
        logger.d(LOG_TAG, "requestPlayerDestination::detailLink = $detailLink")
        mainScope.launch {
            runRequestGenericPlayerDestination(detailLink, contentUseCasesHolder, contentId)
        }
    }

    // Playability hinges only on a non-empty cidBestQuality; for example an empty string returns
    // false and the caller redirects to the detail page instead of playing.
    internal fun isPlayable(unitaryPage: ContentPage.UnitaryPage): Boolean {
        return unitaryPage.content.playInfoId.cidBestQuality.isNotEmpty()
    }

    // Walks seasons in order, then their episodes, and the first episode whose episodeId equals
    // contentId decides. If no episode matches, the result is false, which sends the caller to the
    // detail page.
    private fun isPlayable(seriesPage: ContentPage.SeriesPage, contentId: String): Boolean {
        for(season in seriesPage.content.seasonsList) {
            for(episode in season.episodesList) {
                if(episode.episodeId == contentId) {
                    return episode.playInfoId.cidBestQuality.isNotEmpty()
                }
            }
        }
        return false
    }

    // Same rule as the series check but over a flat episode list: first matching episodeId
    // decides, and no match yields false.
    private fun isPlayable(magazinePage: ContentPage.MagazinePage, contentId:String): Boolean {
        for(episode in magazinePage.content.episodesList) {
            if(episode.episodeId == contentId) {
                return episode.playInfoId.cidBestQuality.isNotEmpty()
            }
        }
        return false
    }

    private suspend fun runRequestGenericPlayerDestination(
        detailLink: String,
        contentUseCasesHolder: ContentUseCasesHolder,
        contentId: String
    ) {
        // The fetch runs in ioScope and is awaited, so the branching below runs back in the
        // caller's mainScope coroutine that set the LiveData values.
        when (val outputResult = ioScope.async { fetchGenericPlayerDestination(this@ScreenViewModel, detailLink) }.await()) {
            is Output.Success -> {
                // Unchecked cast: a Success carrying any other result type throws
                // ClassCastException here.
                val useCaseResult = outputResult.result as FetchContentDestinationUseCase.Result
                when (val contentPage = useCaseResult.contentPage) {
                    is ContentPage.UnitaryPage -> {
                        // For a unitary page the contentId argument is not consulted; only the
                        // page's own play info counts.
                        if (isPlayable(contentPage)) {
                            playUnitaryContent(
                                detailLink,
                                contentPage.content,
                                contentUseCasesHolder.playContentUseCase,
                                contentUseCasesHolder.createPlaylistForUnitaryUseCase
                            )
                        } else {
                            // Non-playable content falls back to the detail page, which stores the
                            // content page in the singleton before emitting the redirection
                            // bundle.
                            redirectToDetailContent(outputResult)
                        }
                    }
                    is ContentPage.SeriesPage -> {
                        // Uses the series overload, which searches every season for an episode
                        // matching contentId.
                        if (isPlayable(contentPage, contentId)) {
                            playSeriesContent(
                                detailLink,
                                contentId,
                                contentPage.content,
                                contentUseCasesHolder.playContentUseCase,
                                contentUseCasesHolder.createPlaylistForSeriesUseCase
                            )
                        } else {
                            redirectToDetailContent(outputResult)
                        }
                    }
                    is ContentPage.MagazinePage -> {
                        if (isPlayable(contentPage, contentId)) {
                            playMagazineContent(
                                detailLink,
                                contentId,
                                contentPage.content,
                                contentUseCasesHolder.playContentUseCase,
                                contentUseCasesHolder.createPlaylistForMagazineUseCase
                            )
                        } else {
                            redirectToDetailContent(outputResult)
                        }
                    }
                    is ContentPage.ContentsList -> {
                        // Content lists are never played directly; they always open as a detail
                        // page.
                        redirectToDetailContent(outputResult)
                    }
                    else -> {
                        // Any other page type is only logged, so no LiveData changes and the UI
                        // gets no navigation or error signal.
                        logger.e(LOG_TAG, "requestGenericPlayerDestination :: Content type not handled :: ${contentPage::class.java}")
                    }
                }
            }
            is Output.Error -> {
                // The failing detail link, not an error message, is what observers of
                // errorUrlLiveData receive.
                _errorUrlLiveData.value = detailLink
            }
        }
    }

    private suspend fun runUpdateAvatarToDisplay(imageView: ImageView) {
        // Authentication status is read on ioScope and awaited before choosing between the profile
        // avatar and the placeholder.
        val authenticated = ioScope.async {
            getAuthStatusUseCase.execute(platforms)
        }.await()
        if (authenticated) {
            logger.d(LOG_TAG, "updateAvatarToDisplay:: user authenticated")
            // Both branches end in methods that only launch on mainScope, so this awaited block
            // finishes once that work is scheduled, not when the avatar LiveData is set.
            ioScope.async {
                when (val outputResult = getSelectedProfileUseCase.execute()) {
                    is Output.Success -> {
                        // Unchecked cast of the success result to Profile; another result type
                        // would throw here.
                        val profile = outputResult.result as Profile
                        initProfileAvatarLiveData(profile, imageView)
                    }
                    else -> {
                        logger.d(LOG_TAG, "updateAvatarToDisplay:: authenticated but no profile selected")
                        fetchLocaleProfiles()
                    }
                }
            }.await()
        } else {
            logger.d(LOG_TAG, "updateAvatarToDisplay:: user NOT authenticated")
            // Unauthenticated users always get the bundled placeholder drawable, paired with the
            // target ImageView.
            _avatarResourceIdToDisplayLiveData.value = ScreenViewModel.AvatarResourceIdResult(R.drawable.ic_avatar_placeholder_24, imageView)
        }
    }

    // Does nothing unless a download is running. With one, a connected state shows the
    // network-recovered banner and a disconnected state queues the network-lost banner.
    fun handleConnectivityChange(
        ocsDownloadSupervisor: OcsDownloadSupervisor,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        if (ocsDownloadSupervisor.hasRunningDownload()) {
            logger.d(LOG_TAG, "handleConnectivityChange :: has running downloads")

            if (connectivityManager.isConnected) {
                uiLiveDataHolder.queueNetworkRecoveredBannerLiveData.value = true
            } else {
                // The banner parameters are built with false.
                uiLiveDataHolder.queueNetworkLostBannerLiveData.value = UiLiveDataHolder.NetworkLostBannerParameters(false)
                logger.d(LOG_TAG, "handleConnectivityChange :: show network lost banner")
            }
        }
    }

    fun initTrackingAnsweredLiveData() {
        mainScope.launch {
            initTrackingAnsweredLiveData(this@ScreenViewModel)
        }
    }

    // Fire-and-forget on ioScope: the answer is stored, but this method does not update
    // trackingAnsweredLiveData.
    fun acceptTracking() {
        ioScope.launch {
            answerTrackingUseCase.execute(true)
        }
    }

    fun initCastIntroMessageLiveData(defaultMessage: String) {
        mainScope.launch {
            // The default message is handed to InitCastIntroMessageTask, which receives this view
            // model and so can reach the cast-intro use case and _castIntroMessageLiveData.
            InitCastIntroMessageTask(this@ScreenViewModel, defaultMessage).run()
        }
    }

    fun setCastIntroIsShown() {
        ioScope.launch {
            // Writes true on ioScope without waiting; castIntroMessageLiveData is not updated
            // here.
            setLocaleCastIntroShownUseCase.execute(true)
        }
    }

    //endregion

    fun trackClickOnSearchEvent() {
        // Each tracking method fills the same five keys (event, page, category, action, label)
        // before calling sendEventTracking; here all values are fixed constants for the search
        // click on the home page.
        val bundle = TrackingBundle()
        bundle.putString(TrackingVarName.EVENT.value, Events.SEARCH.value)
        bundle.putString(TrackingVarName.PAGE.value, PageName.HOME.value)
        bundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.META_NAVIGATION.value)
        bundle.putString(TrackingVarName.EVENT_ACTION.value, EventAction.CLICK.value)
        bundle.putString(TrackingVarName.EVENT_LABEL.value, EventLabel.SEARCH.value)
        sendEventTracking(bundle)
    }

    fun trackClickOnProfileEvent() {
        val bundle = TrackingBundle()
        bundle.putString(TrackingVarName.EVENT.value, Events.PROFILE.value)
        bundle.putString(TrackingVarName.PAGE.value, PageName.HOME.value)
        bundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.META_NAVIGATION.value)
        bundle.putString(TrackingVarName.EVENT_ACTION.value, EventAction.SETTINGS.value)
        // The settings action with the PARAMETRES label is what marks this home-page event as a
        // profile click.
        bundle.putString(TrackingVarName.EVENT_LABEL.value, EventLabel.PARAMETRES.value)
        sendEventTracking(bundle)
    }

    fun trackClickOnMenuEvent(label: String) {
        val bundle = TrackingBundle()
        bundle.putString(TrackingVarName.EVENT.value, Events.MENU.value)
        bundle.putString(TrackingVarName.PAGE.value, PageName.HOME.value)
        bundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.META_NAVIGATION.value)
        bundle.putString(TrackingVarName.EVENT_ACTION.value, EventAction.MENU.value)
        // Only the label varies; the caller passes which menu entry was chosen.
        bundle.putString(TrackingVarName.EVENT_LABEL.value, label)
        sendEventTracking(bundle)
    }

    fun trackDownloadProgressionStatus(downloadUpdate: DownloadUpdate) {
        // Only QUEUED, DOWNLOADING and COMPLETED send an event; any other status sends nothing.
        // Because of this filter, the else branch below can only be COMPLETED.
        if (downloadUpdate.status in listOf(DownloadStatus.QUEUED, DownloadStatus.DOWNLOADING, DownloadStatus.COMPLETED)) {
            val event = when(downloadUpdate.status) {
                // Mapping example: a QUEUED update sends DOWNLOAD_WAITING with the update's
                // contentId as the label.
                DownloadStatus.QUEUED -> EventAction.DOWNLOAD_WAITING
                DownloadStatus.DOWNLOADING -> EventAction.DOWNLOAD_START
                else -> EventAction.DOWNLOAD_FINISH
            }
            val bundle = TrackingBundle()
            bundle.putString(TrackingVarName.EVENT.value, Events.MY_OCS_DOWNLOADS.value)
            bundle.putString(TrackingVarName.PAGE.value, PageName.MY_OCS_DOWNLOADS.value)
            bundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.MY_OCS_DOWNLOADS.value)
            bundle.putString(TrackingVarName.EVENT_ACTION.value, event.value)
            bundle.putString(TrackingVarName.EVENT_LABEL.value, downloadUpdate.contentId)
            sendEventTracking(bundle)
            if (downloadUpdate.status == DownloadStatus.COMPLETED) {
                // Completed downloads send a second Airship event, keyed by contentId, in addition
                // to the regular tracking event.
                airshipManager.trackEvent(EventKeys.EVENT_DOWNLOAD_DONE, downloadUpdate.contentId)
            }
        }
    }

    fun trackCastConnected(castTypeTrackingValue: String) {
        val bundle = TrackingBundle()
        bundle.putString(TrackingVarName.EVENT.value, Events.CAST.value)
        bundle.putString(TrackingVarName.PAGE.value, PageName.HOME.value)
        bundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.META_NAVIGATION.value)
        bundle.putString(TrackingVarName.EVENT_ACTION.value, EventAction.CAST.value)
        // The label is whatever cast-type value the caller passes.
        bundle.putString(TrackingVarName.EVENT_LABEL.value, castTypeTrackingValue)
        sendEventTracking(bundle)
    }

    // Pairs a drawable resource id with the ImageView it should go into. As a data class, equality
    // compares both the id and the view reference.
    data class AvatarResourceIdResult(
        val avatarResourceId: Int,
        val imageView: ImageView
    )

    // Same pairing as the resource-id result but with an image URL. The LiveData that carries it
    // holds a reference to the ImageView while the value is kept.
    data class AvatarUrlResult(
        val avatarUrl: String,
        val imageView: ImageView
    )
}
