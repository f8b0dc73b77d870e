/*
 * Loads the HBO Corner page and the signage icons, and publishes them to the screen through
 * read-only LiveData. initLivedatas starts two separate coroutines on the inherited mainScope.
 * Each runs its use case on ioScope and writes the result back on the main scope. A successful
 * page fetch is split across six LiveData, one per page part. A failed fetch re-emits the caller's
 * destination bundle so that the screen can retry with the same extras. The tracking methods only
 * build a TrackingBundle and hand it to the inherited sendScreenTracking or sendEventTracking.
 */
package fr.fenroren.ocs.screens.ui.hbo

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.screens.contents.FetchHboCornerPageUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEditionContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEventContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerHeroZoneContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerSection
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HboCornerViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val fetchHboPage: FetchHboCornerPageUseCase,
    private val getHighRightIconsHolderUseCase: GetHighRightIconsHolderUseCase,
    private val getHighLeftIconsHolderUseCase: GetHighLeftIconsHolderUseCase,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils,
): AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
    /**
     * Fully qualified class name, used as the tag for every logger call in this class.
     */
    private val LOG_TAG: String = HboCornerViewModel::class.java.name

    /**
     * Each pair keeps the MutableLiveData private and exposes it as LiveData, so only this
     * ViewModel can push values.
     */
    private val _highRightIconsLiveData: MutableLiveData<HighRightIconsHolder> = MutableLiveData()
    val highRightIconsLiveData: LiveData<HighRightIconsHolder> = _highRightIconsLiveData

    private val _highLeftIconsLiveData: MutableLiveData<HighLeftIconsHolder> = MutableLiveData()
    val highLeftIconsLiveData: LiveData<HighLeftIconsHolder> = _highLeftIconsLiveData

    private val _backgroundImageLiveData: MutableLiveData<String> = MutableLiveData()
    val backgroundImageLiveData: LiveData<String> = _backgroundImageLiveData

    /**
     * Nullable because the page's event is copied as is, so observers can receive null.
     */
    private val _eventLiveData: MutableLiveData<HboCornerEventContent?> = MutableLiveData()
    val eventLiveData: LiveData<HboCornerEventContent?> = _eventLiveData

    private val _heroZoneLiveData: MutableLiveData<List<HboCornerHeroZoneContent>> =
        MutableLiveData()
    val heroZoneLiveData: LiveData<List<HboCornerHeroZoneContent>> = _heroZoneLiveData

    private val _hboNewsLiveData: MutableLiveData<List<HboCornerSection>> = MutableLiveData()
    val hboNewsLiveData: LiveData<List<HboCornerSection>> = _hboNewsLiveData

    private val _hboEditionLiveData: MutableLiveData<List<HboCornerEditionContent>> =
        MutableLiveData()
    val hboEditionLiveData: LiveData<List<HboCornerEditionContent>> = _hboEditionLiveData

    private val _hboSectionsLiveData: MutableLiveData<List<HboCornerSection>> =
        MutableLiveData()
    val hboSectionsLiveData: LiveData<List<HboCornerSection>> = _hboSectionsLiveData

    /**
     * Carries the original destination extras, not an error description, so the retry path can
     * call initLivedatas with the same bundle.
     */
    private val _errorWithRetryBundleLiveData: MutableLiveData<Bundle> = MutableLiveData()
    val errorWithRetryBundleLiveData: LiveData<Bundle> = _errorWithRetryBundleLiveData

    /**
     * Both fetches run at the same time and are not ordered against each other. Calling this again
     * starts new fetches that overwrite the current values; nothing cancels or dedupes earlier
     * calls.
     */
    fun initLivedatas(destinationExtra: Bundle) {
        fetchSignage()
        fetchHboPage(destinationExtra)
    }

    private fun fetchSignage() {
        // The right icons are awaited before the left-icon request even starts. The left icons
        // therefore always arrive after the right ones.
        mainScope.launch {
            // Async followed straight by await runs the use case on ioScope while this coroutine
            // suspends. The assignment then happens back on mainScope, as LiveData.value requires.
            _highRightIconsLiveData.value = ioScope.async {
                getHighRightIconsHolderUseCase.execute()
            }.await()

            _highLeftIconsLiveData.value = ioScope.async {
                getHighLeftIconsHolderUseCase.execute()
            }.await()
        }
    }

    private fun fetchHboPage(destinationExtra: Bundle) {
        logger.d(LOG_TAG, "fetchHboPage")
        mainScope.launch {
            // A missing link extra is replaced, not rejected, so the fetch always runs.
            val url = destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK) ?: ""

            val result = ioScope.async {
                fetchHboPage.execute(platforms, "2.4.6", url)
            }.await()

            // An Output that is neither Success nor Error emits nothing, so the screen keeps its
            // previous state.
            if (result is Output.Success) {
                val hboCornerPage = result.result
                // All six values come from the same page object and are set one after another.
                // Observers may see the parts arrive separately rather than as one update.
                _backgroundImageLiveData.value = hboCornerPage.backgroundImageUrl
                _eventLiveData.value = hboCornerPage.event
                _heroZoneLiveData.value = hboCornerPage.heroZoneContents
                _hboNewsLiveData.value = hboCornerPage.newsSection
                _hboEditionLiveData.value = hboCornerPage.editionSection
                _hboSectionsLiveData.value = hboCornerPage.sections
            } else if (result is Output.Error) {
                logger.e(LOG_TAG, "fetchHboPage::error while fetching HBO Corner page content");
                // Only the error LiveData changes here; previously loaded page data is left as it
                // was.
                _errorWithRetryBundleLiveData.value = destinationExtra
            }
        }
    }

    /**
     * A screen view carries only the page name.
     */
    fun trackHBOScreenView() {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(TrackingVarName.PAGE.value, PageName.HBO.value)
        sendScreenTracking(trackingBundle)
    }

    /**
     * A null sectionId is sent as "undefined", and PARENT_ID is always "undefined". The position
     * is sent as text, for example 3 becomes "3". contentId fills both CONTENT_ID and EVENT_LABEL.
     */
    fun trackClickOnThumbnailEvent(contentId: String, thumbnailPosition: Int, sectionId: String?) {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(TrackingVarName.EVENT.value, Events.HBO.value)
        trackingBundle.putString(TrackingVarName.PAGE.value, PageName.HBO.value)
        trackingBundle.putString(TrackingVarName.CONTENT_ID.value, contentId)
        trackingBundle.putString(TrackingVarName.PARENT_ID.value, "undefined")
        trackingBundle.putString(TrackingVarName.LIST_NAME.value, sectionId ?: "undefined")
        trackingBundle.putString(TrackingVarName.LIST_POSITION.value, thumbnailPosition.toString())
        trackingBundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.HBO.value)
        trackingBundle.putString(TrackingVarName.EVENT_ACTION.value, EventAction.THUMBNAIL.value)
        trackingBundle.putString(TrackingVarName.EVENT_LABEL.value, contentId)
        sendEventTracking(trackingBundle)
    }

    /**
     * Unlike a thumbnail click, this event has no content id, parent id or position. It uses the
     * RUBRIC action with the caller's label, and a null sectionId again becomes "undefined".
     */
    fun trackClickOnSectionTitleEvent(label: String, sectionId: String?) {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(TrackingVarName.EVENT.value, Events.HBO.value)
        trackingBundle.putString(TrackingVarName.PAGE.value, PageName.HBO.value)
        trackingBundle.putString(TrackingVarName.LIST_NAME.value, sectionId ?: "undefined")
        trackingBundle.putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.HBO.value)
        trackingBundle.putString(TrackingVarName.EVENT_ACTION.value, EventAction.RUBRIC.value)
        trackingBundle.putString(TrackingVarName.EVENT_LABEL.value, label)
        sendEventTracking(trackingBundle)
    }
}
