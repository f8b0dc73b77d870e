/*
 * Registers a Koin module that builds RouteDeeplinksViewModel. It is handed the use cases for
 * reading, deleting and routing deep links, and each is found in the Koin container by its type. A
 * missing registration shows up only when a screen first requests this view model.
 */
package fr.fenroren.ocs.navigation.di

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.DeleteDeeplinkUseCase
import fr.fenroren.ocs.core.domain.deeplinks.GetDeepLinkUseCase
import fr.fenroren.ocs.core.domain.deeplinks.RouteDeeplinksUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.navigation.viewmodels.RouteDeeplinksViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val navigationModule = module {
    // Koin keeps this instance for the owning screen's ViewModel lifetime rather than building one
    // on each request.
    viewModel {
        RouteDeeplinksViewModel(
            appDispatcher = get<AppDispatchers>(),
            platforms = get<Platforms>(),
            getDeepLinkUseCase = get<GetDeepLinkUseCase>(),
            deleteDeeplinkUseCase = get<DeleteDeeplinkUseCase>(),
            routeDeeplinksUseCase = get<RouteDeeplinksUseCase>(),
            logger = get<Logger>(),
            trackingManagerUtils = get<TrackingManagerUtils>()
        )
    }
}
