/*
 * Koin declarations for the profile screens: eleven view models built with the viewModel DSL and
 * three factories. Each get() is resolved by its parameter's type from whatever module declares
 * that type. Changing a constructor's parameter count means changing its get() list here too.
 */
package fr.fenroren.ocs.profiles.di

import fr.fenroren.ocs.profiles.domain.SwitchEnvironmentUseCase
import fr.fenroren.ocs.profiles.models.ProfileUseCasesHolder
import fr.fenroren.ocs.profiles.tools.UriParser
import fr.fenroren.ocs.profiles.viewmodels.AboutViewModel
import fr.fenroren.ocs.profiles.viewmodels.AvatarSelectionViewModel
import fr.fenroren.ocs.profiles.viewmodels.CustomSettingsViewModel
import fr.fenroren.ocs.profiles.viewmodels.MyAccountViewModel
import fr.fenroren.ocs.profiles.viewmodels.OcsProfileEditionViewModel
import fr.fenroren.ocs.profiles.viewmodels.OrangeProfileEditionViewModel
import fr.fenroren.ocs.profiles.viewmodels.OrangeWebViewModel
import fr.fenroren.ocs.profiles.viewmodels.ProfileCreationViewModel
import fr.fenroren.ocs.profiles.viewmodels.ProfileSelectionViewModel
import fr.fenroren.ocs.profiles.viewmodels.SignInViewModel
import fr.fenroren.ocs.profiles.viewmodels.TrackingSettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The profile screens' view models and what they get from Koin besides them. Arguments are passed
 * by position, in the order of each constructor; every other type comes from the other modules.
 */
val profilesModule = module {
    // viewModel keeps the instance in the owner's ViewModelStore, so it survives configuration
    // changes.
    viewModel { ProfileSelectionViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { ProfileCreationViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel {
        OcsProfileEditionViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    viewModel { OrangeProfileEditionViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // Sixteen dependencies, the most of any declaration in this module.
    viewModel {
        SignInViewModel(
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
        )
    }
    viewModel { OrangeWebViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { AvatarSelectionViewModel(get(), get(), get(), get(), get()) }
    viewModel { AboutViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { CustomSettingsViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { MyAccountViewModel(get(), get(), get(), get(), get()) }
    viewModel { TrackingSettingsViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }

    // The eleven use cases AbstractProfileActivity takes in one piece (a new holder each time).
    factory {
        // A factory, so each activity gets its own holder, but whether the use cases inside are
        // shared depends on how their own modules declare them.
        ProfileUseCasesHolder(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    // UriParser takes no arguments; as a factory, a new one is still built on each request.
    factory { UriParser() }
    // Its two dependencies are resolved by type from other modules.
    factory { SwitchEnvironmentUseCase(get(), get()) }
}
