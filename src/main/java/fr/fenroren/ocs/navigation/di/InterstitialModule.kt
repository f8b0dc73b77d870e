/*
 * Registers a Koin module that builds InterstitialViewModel. Each constructor argument is found in
 * the Koin container by the type named in get. Every one of those types must therefore be
 * registered in a loaded module, or creation fails the first time a screen asks for this view
 * model.
 */
package fr.fenroren.ocs.navigation.di

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.ConsumeInterstitialUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkInterstitialUseCase
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.interstitial.viewmodels.InterstitialViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val interstitialModule = module {
    // The viewModel definition ties the instance to the Android ViewModel lifecycle, so the
    // requesting screen gets the same instance back across configuration changes.
    viewModel {
        InterstitialViewModel(
            appDispatcher = get<AppDispatchers>(),
            platforms = get<Platforms>(),
            consumeInterstitialUseCase = get<ConsumeInterstitialUseCase>(),
            getSelectedProfileUseCase = get<GetSelectedProfileUseCase>(),
            storeDeepLinkInterstitialUseCase = get<StoreDeepLinkInterstitialUseCase>(),
            getDefaultDestinationUseCase = get<GetDefaultDestinationUseCase>(),
            logger = get<Logger>(),
            trackingManagerUtils = get<TrackingManagerUtils>()
        )
    }
}
