/*
 * On process start the app starts Koin with the application context and its full module list, then
 * starts Airship through its autopilot. Koin is started first so that any definition is registered
 * before a component resolves it.
 */
package fr.fenroren.ocs.app

import android.app.Application
import com.urbanairship.Autopilot
import fr.fenroren.ocs.app.di.appModule
import fr.fenroren.ocs.app.di.ocsPlayerModule
import fr.fenroren.ocs.commons.app.di.commonsAppModule
import fr.fenroren.ocs.core.commons.di.commonsModule
import fr.fenroren.ocs.core.domain.di.domainModule
import fr.fenroren.ocs.core.locale.di.localeModule
import fr.fenroren.ocs.core.remote.di.remoteModule
import fr.fenroren.ocs.core.repositories.di.repositoryModule
import fr.fenroren.ocs.error.di.errorModule
import fr.fenroren.ocs.navigation.di.interstitialModule
import fr.fenroren.ocs.navigation.di.navigationModule
import fr.fenroren.ocs.player.di.playerModule
import fr.fenroren.ocs.profiles.di.profilesModule
import fr.fenroren.ocs.screens.di.screenModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with every module of the app, then Airship through the autopilot of the manifest.
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Lets module definitions that need a Context receive this Application.
            androidContext(this@MainApplication)
            modules(
                listOf(
                    commonsModule,
                    localeModule,
                    remoteModule,
                    repositoryModule,
                    domainModule,
                    commonsAppModule,
                    ocsPlayerModule,
                    appModule,
                    errorModule,
                    interstitialModule,
                    navigationModule,
                    profilesModule,
                    playerModule,
                    screenModule
                )
            )
        }
        // Airship starts only after the dependency graph exists, using the autopilot named in the
        // manifest.
        Autopilot.automaticTakeOff(this)
    }
}
