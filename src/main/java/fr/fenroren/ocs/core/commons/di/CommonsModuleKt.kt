/*
 * Registers the common helpers with Koin so other modules can inject them. Each get() call fills a
 * constructor argument by type from the same graph, so a Context binding has to be present for
 * these helpers to build.
 */
package fr.fenroren.ocs.core.commons.di

import android.content.Context
import android.content.SharedPreferences
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.GlideApp
import fr.fenroren.ocs.core.commons.helpers.CryptoHelper
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.ImagePlaceHolderProvider
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelperSettings
import fr.fenroren.ocs.core.commons.helpers.StorageHelper
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module

/**
 * Module that handle commons dependencies (common helpers).
 */
val commonsModule = module {

    // A factory creates a new AppDispatchers pairing Main and IO on every injection.
    factory {
        AppDispatchers(Dispatchers.Main, Dispatchers.IO)
    }

    single { ImageLoaderHelper(get(), get<ImagePlaceHolderProvider>(), get()) }

    single { Logger() }

    // The Glide request manager is built once from the Context in the graph and reused.
    single { GlideApp.with(get<Context>()) }

    single { SharedPrefsHelper(get()) }

    // Opens the private preferences file named by SharedPrefsHelperSettings.NAME once and shares
    // it.
    single<SharedPreferences> {
        get<Context>().getSharedPreferences(SharedPrefsHelperSettings.NAME, Context.MODE_PRIVATE)
    }

    single { StorageHelper(get(), get()) }

    single { UrlHelper() }

    single { CryptoHelper() }

    single { VibratorHelper(get()) }

}
