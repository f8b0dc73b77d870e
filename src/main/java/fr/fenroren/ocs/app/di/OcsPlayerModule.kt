/*
 * Registers the player's Android services in Koin. The download supervisor and connectivity
 * manager are singletons built from the Android Context. Request helpers and error parsers are
 * rebuilt on every lookup, and each request helper takes the supervisor's deviceManager.
 */
package fr.fenroren.ocs.app.di

import android.content.Context
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import org.koin.dsl.module

/**
 * OCS Player module implementation for Koin
 */
val ocsPlayerModule = module {

    // As a single, one supervisor is shared by every injection point, including each RequestHelper
    // built below.
    single {
        OcsDownloadSupervisor(get<Context>())
    }

    single {
        ConnectivityManager(get<Context>())
    }

    // The factory reads deviceManager from the shared supervisor each time a helper is resolved.
    factory {
        RequestHelper(get<OcsDownloadSupervisor>().deviceManager)
    }

    factory {
        ApiPlayErrorDtoParser()
    }
}
