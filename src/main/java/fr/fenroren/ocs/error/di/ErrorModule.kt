/*
 * Registers with Koin how to build the error screen's view model and the offline check it needs.
 * Koin resolves each get call when ErrorViewModel is requested, so its CanContinueOfflineUseCase
 * comes from the factory below, whatever the declaration order.
 */
package fr.fenroren.ocs.error.di

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.error.domain.CanContinueOfflineUseCase
import fr.fenroren.ocs.error.viewmodels.ErrorViewModel
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val errorModule = module {

    viewModel {
        ErrorViewModel(
            get<AppDispatchers>(),
            get<Platforms>(),
            get<ConnectivityManager>(),
            get<CanContinueOfflineUseCase>(),
            get<Logger>(),
            get<TrackingManagerUtils>()
        )
    }

    // A factory makes a new use case on every resolution, so each ErrorViewModel gets its own
    // instance.
    factory {
        CanContinueOfflineUseCase(
            get<GetAuthStatusUseCase>(),
            get<GetSelectedProfileIdUseCase>(),
        )
    }
}
