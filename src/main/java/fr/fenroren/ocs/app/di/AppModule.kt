/*
 * Declares the Koin module that builds the splash screen's view model. The single viewModel
 * definition resolves twelve collaborators by type from the Koin graph and passes them straight to
 * the SplashViewModel constructor. Each requested type must be declared in some loaded module, or
 * creation fails when the view model is first requested.
 */
package fr.fenroren.ocs.app.di

import fr.fenroren.ocs.app.viewmodels.SplashViewModel
import fr.fenroren.ocs.commons.app.domain.CreatePlayerSettingsUseCase
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.OcsApplicationInitUseCase
import fr.fenroren.ocs.core.domain.migrations.MigrateAndroidLegacyAppUseCase
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.profiles.GetDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.profiles.GetDownloadOnSdCardUseCase
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {

    // A viewModel definition lets Koin keep the instance for the owner's ViewModelStore lifetime
    // instead of creating one per injection.
    viewModel {
        // Arguments are positional, so the get calls must follow the constructor's parameter
        // order; the explicit type arguments select each binding.
        SplashViewModel(
            get<AppDispatchers>(),
            get<Platforms>(),
            get<OcsApplicationInitUseCase>(),
            get<Logger>(),
            get<GetDownloadOnSdCardUseCase>(),
            get<GetDownloadMobileDataUseCase>(),
            get<CreatePlayerSettingsUseCase>(),
            get<MigrateAndroidLegacyAppUseCase>(),
            get<GetUserIdUseCase>(),
            get<GetConfigForPlayerUseCase>(),
            get<AirshipManager>(),
            get<TrackingManagerUtils>()
        )
    }
}
