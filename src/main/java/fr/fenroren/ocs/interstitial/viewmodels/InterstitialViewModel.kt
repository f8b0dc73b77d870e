/*
 * Drives an interstitial screen: the caller stores an Interstitial with setValues, then reads its
 * image, title, link and display duration through getters that fall back to null or defaults while
 * none is set. Selected-profile lookup, consumption, deep-link storage and default-destination
 * lookup run their use cases on ioScope, and results the screen observes are published from
 * mainScope into LiveData. The platform given at construction decides which image URL is used and
 * which interstitials pass the integrity check. Tracking methods fill TrackingBundle entries that
 * the base class sends.
 */
package fr.fenroren.ocs.interstitial.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.ConsumeInterstitialUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkInterstitialUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * ViewModel used to handle interstitial business logic / features.
 */
class InterstitialViewModel(
  appDispatcher: AppDispatchers,
  platforms: Platforms,
  private val consumeInterstitialUseCase: ConsumeInterstitialUseCase,
  private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
  private val storeDeepLinkInterstitialUseCase: StoreDeepLinkInterstitialUseCase,
  private val getDefaultDestinationUseCase: GetDefaultDestinationUseCase,
  private val logger: Logger,
  trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatcher, platforms, trackingManagerUtils) {

  private val LOG_TAG = InterstitialViewModel::class.java.name
  private var interstitial: Interstitial? = null
  /**
   * Used by getInterstitialDurationMillis when the interstitial has no duration or none has been
   * set.
   */
  private val DEFAULT_DURATION_SECONDS = 5

  // Variables containing the selected profile
  private val _selectedProfileLiveData = MutableLiveData<Output<Profile?>?>()
  val selectedProfileLiveData: LiveData<Output<Profile?>?> = _selectedProfileLiveData

  // Variable containing the destination to redirect to
  private val _destinationLiveData = MutableLiveData<Destination>()
  val destinationLiveData: LiveData<Destination> = _destinationLiveData

  /**
   * Runs the lookup on ioScope and assigns the result on mainScope, since LiveData.value must be
   * set on the main thread; the Output is published as returned, without unwrapping.
   */
  fun init() {
    mainScope.launch {
      val selectedProfileOutput = ioScope.async {
        getSelectedProfileUseCase.execute()
      }.await()
      _selectedProfileLiveData.value = selectedProfileOutput
    }
  }

  /**
   * Must be called before the getters, checks and actions below; until then they return null,
   * false or defaults, or do nothing.
   */
  fun setValues(interstitial: Interstitial) {
    this.interstitial = interstitial
  }

  fun getImageUrl(): String? {
    // Phones use the portrait image; tablets and every other platform use imageUrl.
    val imageUrl = when (platforms) {
      Platforms.ANDROID_PHONE -> interstitial?.portraitImageUrl
      else -> interstitial?.imageUrl
    }

    return imageUrl
  }

  fun getId(): String? {
    return interstitial?.id
  }

  fun getButtonTitle(defaultButtonTitle: String): String {
    val title = interstitial?.buttonTitle
    // Blank titles such as "  " also fall back to the default.
    return if (title.isNullOrBlank()) defaultButtonTitle else title
  }

  fun getDetailLink(): String? {
    return interstitial?.detailLink
  }

  fun getLinkAutoPlay(): Boolean? {
    return interstitial?.linkAutoPlay
  }

  /**
   * Passes only with a non-empty id and the image the platform needs: a tablet needs imageUrl and
   * a phone needs portraitImageUrl; any other platform, or no interstitial set, yields false.
   */
  fun checkInterstitialIntegrity(): Boolean {
    return interstitial?.let { interstitialContent ->
      if (interstitialContent.id.isNullOrEmpty()) {
        return false
      } else if (interstitialContent.imageUrl.isNullOrEmpty()
        || platforms != Platforms.ANDROID_TABLET
      ) {
        if (interstitialContent.portraitImageUrl.isNullOrEmpty()
          || platforms != Platforms.ANDROID_PHONE
        ) {
          return false
        }
      }
      return true
    } ?: false
  }

  fun isDetailLinkPresent(): Boolean {
    return !interstitial?.detailLink.isNullOrEmpty()
  }

  fun consumeInterstitial() {
    mainScope.launch {
      // Without an interstitial, an empty id is still sent to the use case.
      val interstitialId = interstitial?.id ?: ""
      ioScope.async {
        consumeInterstitialUseCase.execute(platforms, interstitialId)
      }.await()
    }
  }

  /**
   * Get the duration time for displaying the interstitial in Milliseconds.
   * @return a duration in milliseconds
   */
  fun getInterstitialDurationMillis(): Long {
    // A duration of 8 gives 8000 ms; with no duration, the 5-second default gives 5000 ms.
    return (interstitial?.duration ?: DEFAULT_DURATION_SECONDS) * 1000L
  }

  fun convertAndStoreInterstitialAsDeeplink() {
    // Fire-and-forget on ioScope with the interstitial held at call time; nothing is stored when
    // none is set.
    interstitial?.let {
      ioScope.launch {
        storeDeepLinkInterstitialUseCase.execute(it)
      }
    }
  }

  fun redirectToDefaultDestination() {
    mainScope.launch {
      // The use case result is cast to HomePageDestination before observers receive it on the main
      // thread.
      val destination = ioScope.async {
        getDefaultDestinationUseCase.execute(platforms)
      }.await() as Destination.HomePageDestination
      _destinationLiveData.value = destination
    }
  }

  // ---------------------------------------------------------------------------------------------//
  // ------------------------------------- Tracking management -----------------------------------//
  // ---------------------------------------------------------------------------------------------//

  /**
   * Track the interstitial screen view
   */
  fun trackInterstitialScreenView() {
    val screenTrackingData = TrackingBundle()
    screenTrackingData.putString(
      TrackingConstants.TrackingVarName.PAGE.value,
      TrackingConstants.PageName.INTERSTITIAL.value
    )
    sendScreenTracking(screenTrackingData)
  }

  /**
   * Track event
   */
  fun trackEvent(eventLabel: String) {
    val eventTrackingData = TrackingBundle()
    eventTrackingData.putString(
      TrackingConstants.TrackingVarName.EVENT.value,
      TrackingConstants.Events.INTERSTITIAL.value
    )
    eventTrackingData.putString(
      TrackingConstants.TrackingVarName.PAGE.value,
      TrackingConstants.PageName.INTERSTITIAL.value
    )
    // The content id falls back to the literal "undefined" when no interstitial is set, matching
    // the fixed parent id below.
    eventTrackingData.putString(
      TrackingConstants.TrackingVarName.CONTENT_ID.value,
      getId() ?: "undefined"
    )
    eventTrackingData.putString(TrackingConstants.TrackingVarName.PARENT_ID.value, "undefined")
    eventTrackingData.putString(
      TrackingConstants.TrackingVarName.EVENT_CATEGORY.value,
      TrackingConstants.EventCategory.INTERSTITIAL.value
    )
    eventTrackingData.putString(
      TrackingConstants.TrackingVarName.EVENT_ACTION.value,
      TrackingConstants.EventAction.CLICK.value
    )
    // Only the label varies between calls; every other field is fixed for the interstitial page.
    eventTrackingData.putString(TrackingConstants.TrackingVarName.EVENT_LABEL.value, eventLabel)
    sendEventTracking(eventTrackingData)
  }
}
