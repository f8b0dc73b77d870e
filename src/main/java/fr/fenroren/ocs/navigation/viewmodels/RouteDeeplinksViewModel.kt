/*
 * Turns a pending deeplink into a navigation Destination and publishes it to observers.
 * handleStartRouting looks up and routes the link on the IO scope, then clears both stored link
 * sources before posting the result to startRoutingLiveData, so each stored link is consumed by a
 * single call.
 */
package fr.fenroren.ocs.navigation.viewmodels

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.models.AirshipDeeplinkProvider
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.DeleteDeeplinkUseCase
import fr.fenroren.ocs.core.domain.deeplinks.GetDeepLinkUseCase
import fr.fenroren.ocs.core.domain.deeplinks.RouteDeeplinksUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RouteDeeplinksViewModel constructor(
    appDispatcher: AppDispatchers,
    platforms: Platforms,
    private val getDeepLinkUseCase: GetDeepLinkUseCase,
    private val deleteDeeplinkUseCase: DeleteDeeplinkUseCase,
    private val routeDeeplinksUseCase: RouteDeeplinksUseCase,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils
) :
    AbstractViewModels(
        appDispatchers = appDispatcher,
        platforms = platforms,
        trackingManagerUtils = trackingManagerUtils,
    ) {
    private val LOG_TAG = RouteDeeplinksViewModel::class.java.name

    /**
     * Written only from mainScope through value, which LiveData expects on the main thread.
     */
    private val _startRoutingLiveData: MutableLiveData<Destination> = MutableLiveData()
    val startRoutingLiveData: LiveData<Destination> = _startRoutingLiveData

    fun handleStartRouting() {
        mainScope.launch {
            val destination = try {
                ioScope.async {
                    val deeplinkUri: Output<Uri> =
                        AirshipDeeplinkProvider.getInterceptedDeepLink()?.let {
                            Output.Success(Uri.parse(it))
                        } ?: getDeepLinkUseCase.execute()
                    // The routing result becomes the value of the try expression and so becomes
                    // the destination.
                    routeDeeplinksUseCase.execute(deeplinkUri, platforms, "2.4.6")
                }.await()
            } finally {
                // The pending deeplink is consumed whether routing succeeded or not
                ioScope.async {
                    deleteDeeplinkUseCase.execute()
                    AirshipDeeplinkProvider.deleteInterceptedDeepLink()
                }.await()
            }
            // If routing throws, the finally block still clears both links, but the exception
            // leaves the coroutine before anything is logged or published.
            logger.d(LOG_TAG, "handleStartRouting:: ${destination.javaClass}")
            _startRoutingLiveData.value = destination
        }
    }
}
