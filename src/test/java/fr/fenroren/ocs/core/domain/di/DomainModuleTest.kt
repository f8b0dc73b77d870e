/*
 * Starts Koin with every core module plus appModule, and resolves each definition declared in
 * domainModule. It then checks that DeeplinkHelper resolves to one shared instance. It also checks
 * that a link stored by one use case is read back by another, which shows that both reach the same
 * deep-link storage through Koin.
 */
package fr.fenroren.ocs.core.domain.di

import android.app.Application
import android.content.Context
import fr.fenroren.ocs.core.commons.di.commonsModule
import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.core.domain.deeplinks.GetDeepLinkUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeeplinkPlayerUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.locale.di.localeModule
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.remote.di.remoteModule
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.di.repositoryModule
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The one domain module, loaded with the core modules as the application loads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DomainModuleTest {
    /** What the application's player and commons.app modules give the core. */
    private val appModule = module {
        single { Platforms.ANDROID_PHONE }
        single { OcsDownloadSupervisor(get<Context>()) }
        single { ConnectivityManager(get<Context>()) }
        // factory gives a new RequestHelper on each request, built on the single supervisor's
        // deviceManager.
        factory { RequestHelper(get<OcsDownloadSupervisor>().deviceManager) }
        factory { ApiPlayErrorDtoParser() }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun `every domain definition is built, and a stored deep link is read back by another use case`() = runBlocking {
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(listOf(commonsModule, localeModule, remoteModule, repositoryModule, domainModule, appModule))
        }.koin

        // Getting every definition by its primary type throws if any of its dependencies is
        // missing from the loaded modules.
        domainModule.rootScope.definitions.forEach { koin.get<Any>(it.primaryType, null, null) }
        // The same instance on two gets shows that DeeplinkHelper is not built anew per request.
        assertSame(koin.get<DeeplinkHelper>(), koin.get<DeeplinkHelper>())

        val request = Destination.PlayContentDestination.PlayerDestination("https://api.streaming.example/apps/v2/contents/x", "", "", false)
        koin.get<StoreDeeplinkPlayerUseCase>().execute(request)
        val stored = koin.get<GetDeepLinkUseCase>().execute() as Output.Success
        // The stored result equals the URI the helper builds for the same request, so storing
        // keeps the link unchanged.
        assertEquals(koin.get<DeeplinkHelper>().createDeeplinkUri(request), stored.result)
    }
}
