/*
 * Declares the player layer's Koin graph. Singles are built once and shared, factories are built
 * anew on each request, and view models are held by their owner's ViewModelStore. Each get() is
 * resolved by the type of the constructor parameter in its slot, so adding or removing a
 * constructor parameter means changing the matching get() list here.
 */
package fr.fenroren.ocs.player.di

import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.core.models.singletons.PlayerParameterSingleton
import fr.fenroren.ocs.player.cast.CastConverter
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.OcsCast
import fr.fenroren.ocs.player.cast.OcsCastImpl
import fr.fenroren.ocs.player.cast.domain.BuildCastCustomDataUseCase
import fr.fenroren.ocs.player.cast.domain.ConvertToCastQueueUseCase
import fr.fenroren.ocs.player.cast.domain.InjectApiPlayCastUseCase
import fr.fenroren.ocs.player.cast.models.CastDrawableProvider
import fr.fenroren.ocs.player.domain.CreateDownloadErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreateOcsCastErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreateOcsErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreatePlayerErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreatePositionProxyUseCase
import fr.fenroren.ocs.player.domain.CreateTrackListenerUseCase
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import fr.fenroren.ocs.player.models.ApiPlayController
import fr.fenroren.ocs.player.viewmodels.AndroidPlayerViewModel
import fr.fenroren.ocs.player.viewmodels.CastControllerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Player layer module for Koin: the player and cast view models, the cast manager over the one
 * OcsCast, the player's listeners and the parameters handed from the content pages to the player.
 * Arguments are passed by position, in the order of each constructor.
 */
val playerModule = module {

    // A single, so the content page that writes the parameters and the player that reads them use
    // one instance; as a factory, each would get its own empty object.
    single { PlayerParameterSingleton() }
    single { ContentPageParameterSingleton() }
    single { ApiPlayController() }
    // Its one dependency is resolved by type from this or another module.
    single { CastConverter(get()) }
    // Bound only to the OcsCast interface, so a parameter typed OcsCast gets this OcsCastImpl, but
    // a parameter typed OcsCastImpl would not resolve.
    single<OcsCast> { OcsCastImpl(androidContext(), get(), get()) }
    // Fifteen dependencies, one get() for each constructor slot in order.
    single {
        CastManager(
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
        )
    }
    // A factory, so each request builds a new provider over the application context.
    factory { CastDrawableProvider(androidContext()) }

    factory { InjectApiPlayCastUseCase(get(), get()) }
    factory { ConvertToCastQueueUseCase(get(), get()) }
    // Its four get() calls fill UserRepository, the audio and text language use cases and
    // SharedPrefsHelper, in constructor order.
    factory { BuildCastCustomDataUseCase(get(), get(), get(), get()) }
    // androidContext() is the application context, not an Activity, so nothing that needs an
    // Activity can rely on it.
    factory { CreateOcsCastErrorListenerUseCase(androidContext(), get(), get(), get(), get()) }
    factory { CreateOcsErrorListenerUseCase(androidContext(), get(), get(), get(), get(), get(), get()) }
    factory { CreateDownloadErrorListenerUseCase(androidContext(), get(), get(), get(), get()) }
    factory { CreatePlayerErrorListenerUseCase(androidContext(), get(), get(), get(), get()) }
    factory { CreatePositionProxyUseCase(get(), get()) }
    factory { CreateTrackListenerUseCase(get(), get()) }
    factory { PlayContentUseCase(get(), get(), get(), get(), get()) }

    // Twenty get() calls, one per constructor parameter; the count must match the constructor.
    viewModel {
        AndroidPlayerViewModel(
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
        )
    }
    // Ten dependencies; being a view model, it survives configuration changes of its owner.
    viewModel { CastControllerViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}
