/*
 * Starts Koin on the Robolectric application with the commons, remote and locale modules plus a
 * one-line module for ImagePlaceHolderProvider. It then asks once for each listed type, so the
 * test fails if any of those definitions, or anything they depend on, cannot be created. The
 * @After method clears both the Koin context and the database between tests.
 */
package fr.fenroren.ocs.core.commons

import fr.fenroren.ocs.core.commons.di.commonsModule
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.ImagePlaceHolderProvider
import fr.fenroren.ocs.core.commons.helpers.StorageHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.locale.OCSAndroidDatabase
import fr.fenroren.ocs.core.locale.dao.BookmarksDao
import fr.fenroren.ocs.core.locale.dao.ConfigurationDao
import fr.fenroren.ocs.core.locale.dao.MessagesDao
import fr.fenroren.ocs.core.locale.dao.ProfilesDao
import fr.fenroren.ocs.core.locale.dao.ProviderDao
import fr.fenroren.ocs.core.locale.di.localeModule
import fr.fenroren.ocs.core.remote.di.remoteModule
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.remote.server.ApiServicesSecured
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every definition of the commons, remote and locale Koin modules can be built with its real arguments. */
@RunWith(RobolectricTestRunner::class)
class CoreModulesTest {

    @After
    fun tearDown() {
        // Stopping the global context lets later tests call startKoin again; closeAndDestroy is
        // then called on the database the DAO definitions use.
        stopKoin()
        OCSAndroidDatabase.closeAndDestroy()
    }

    @Test
    fun coreModulesResolveEveryDefinition() {
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            // ImagePlaceHolderProvider comes from the app layer's module
            modules(commonsModule, remoteModule, localeModule, module { factory { ImagePlaceHolderProvider(0) } })
        }.koin

        // Each get builds the object and its whole dependency chain. Results are discarded because
        // only a successful build is checked, and an unresolved dependency throws.
        koin.get<AppDispatchers>()
        koin.get<ImageLoaderHelper>()
        koin.get<StorageHelper>()
        koin.get<VibratorHelper>()
        koin.get<ApiServices>()
        koin.get<ApiServicesSecured>()
        koin.get<BookmarksDao>()
        koin.get<ConfigurationDao>()
        koin.get<MessagesDao>()
        koin.get<ProfilesDao>()
        koin.get<ProviderDao>()
    }
}
