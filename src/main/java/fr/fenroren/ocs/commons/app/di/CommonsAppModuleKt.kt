/*
 * Declares the Koin dependency graph for the shared app layer, binding repositories, use cases,
 * view models, UI helpers and tracking managers to how they are built. Each bare get() is resolved
 * by the type of the constructor parameter it fills, so every such type must be bound in some
 * loaded module or Koin throws when the instance is first requested. Factories build a new object
 * per request, singles are built once and shared, and viewModel entries follow the Android
 * ViewModel lifecycle. Platforms and ImagePlaceHolderProvider come from the private helpers at the
 * end.
 */
package fr.fenroren.ocs.commons.app.di

import android.content.Context
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.domain.CreatePlayerSettingsUseCase
import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import fr.fenroren.ocs.commons.app.extensions.isTablet
import fr.fenroren.ocs.commons.app.repositories.AvatarsRepository
import fr.fenroren.ocs.commons.app.repositories.AvatarsRepositoryImpl
import fr.fenroren.ocs.commons.app.review.OcsReviewManager
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.components.BannerViewDrawer
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.viewmodels.BannerViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadPopupViewModel
import fr.fenroren.ocs.core.commons.helpers.ImagePlaceHolderProvider
import fr.fenroren.ocs.core.models.Platforms
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val commonsAppModule = module {

    // Binds the interface to its implementation, so injectors ask for AvatarsRepository rather
    // than AvatarsRepositoryImpl.
    factory<AvatarsRepository> { AvatarsRepositoryImpl() }

    viewModel<DownloadButtonViewModel> {
        DownloadButtonViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // Eleven arguments are injected by type; reordering constructor parameters needs no change
    // here, but adding one needs another get().
    viewModel<DownloadPopupViewModel> {
        DownloadPopupViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<BannerViewModel> {
        BannerViewModel(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory<GetAvatarsHolderUseCase> {
        GetAvatarsHolderUseCase(
            get(),
            get()
        )
    }

    single<PopupFactory> {
        PopupFactory(
            get()
        )
    }

    factory<CreatePlayerSettingsUseCase> {
        CreatePlayerSettingsUseCase(
            get()
        )
    }

    single<BannerViewDrawer> {
        BannerViewDrawer(
            get()
        )
    }

    // Held as a single, so the phone or tablet choice is made once from the injected Context and
    // kept for the rest of the app's life.
    single<Platforms> { getPlatform(get()) }

    factory<ImagePlaceHolderProvider> { getImagePlaceHolderProvider() }

    single<TrackingManagerUtils> {
        TrackingManagerUtils(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<OcsReviewManager> {
        OcsReviewManager(
            get(),
            get()
        )
    }

    single<AirshipManager> {
        AirshipManager(
            get()
        )
    }
}

/**
 * A Context for which isTablet() is true yields ANDROID_TABLET; any other yields ANDROID_PHONE.
 */
private fun getPlatform(context: Context): Platforms {
    return if (context.isTablet()) Platforms.ANDROID_TABLET else Platforms.ANDROID_PHONE
}

/**
 * Every provider built here uses the same grey logo drawable as its placeholder.
 */
private fun getImagePlaceHolderProvider(): ImagePlaceHolderProvider {
    return ImagePlaceHolderProvider(R.drawable.logo_ocs_grey)
}
