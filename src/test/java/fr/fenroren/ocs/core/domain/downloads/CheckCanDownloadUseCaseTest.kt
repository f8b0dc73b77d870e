/*
 * Checks which status CheckCanDownloadUseCase reports for a download, using Robolectric shadows
 * for the network and the SIM and a faked user repository for sign-in and the mobile data setting.
 * network() sets up the connectivity state, and check() then builds a new use case and returns
 * only its status. The second test fills the real download manager and the metadata database with
 * five films. A finally block removes them, because both stores are singletons that outlive the
 * test.
 */
package fr.fenroren.ocs.core.domain.downloads

import android.app.Application
import android.content.Context
import android.net.Uri
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.downloads.CheckCanDownloadUseCase.CheckCanDownloadStatus
import fr.fenroren.ocs.core.domain.fake
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.util.MimeTypes
import fr.fenroren.ocs.ocsplayer.core.PlayerDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.DownloadMetaDataConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.OcsPlayerContentConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.ModuleOcsDatabase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** Whether a download may start: sign-in first, then network, then the mobile data setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckCanDownloadUseCaseTest {
    /**
     * Robolectric application context: the system services it hands out are shadowed, so the state
     * network() writes is what ConnectivityManager(context) reads in check().
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Leaves the device on the cellular network alone (with a SIM), or on no network at all. */
    private fun network(cellular: Boolean) {
        val system = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // Removes every network the shadow already holds, including its default one, so each call
        // starts from no network at all.
        shadowOf(system).clearAllNetworks()
        // The SIM is ready in both branches, so the two states differ only in whether a network
        // exists.
        shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimState(TelephonyManager.SIM_STATE_READY)
        if (cellular) {
            // A shadow network with id 1 is registered twice below, once as legacy NetworkInfo and
            // once with NetworkCapabilities, so code reading either API sees the same cellular
            // link.
            val network = ShadowNetwork.newInstance(1)
            // Legacy view: a connected, available network of TYPE_MOBILE.
            shadowOf(system).addNetwork(network, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
            // Capability view: cellular transport with internet capability, set on the same
            // network object.
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(system).setNetworkCapabilities(network, capabilities)
        }
    }

    /**
     * Builds a new use case for each call, so one test can ask several questions. The defaults of
     * 1,000 bytes and MOVIE leave space and the per-category limit out of the way unless a caller
     * overrides them.
     */
    private fun check(signedIn: Boolean, mobileDataAllowed: Boolean, bytes: Long = 1_000L,
                      category: ContentCategory = ContentCategory.MOVIE): CheckCanDownloadStatus = runBlocking {
        // Repository answers keyed by method name: being signed out is an empty getLocaleI, and
        // the mobile data setting comes from getLocaleAllowDownloadWithMobileData.
        val users = fake<UserRepository>(
            "getLocaleI" to if (signedIn) "i1" else "", "getLocaleProviderId" to "provider1", "getLocaleUserId" to "user1",
            "getLocaleExternalSubscription" to false, "getLocaleAllowDownloadWithMobileData" to mobileDataAllowed
        )
        // The same fake instance feeds both the use case and GetAuthStatusUseCase, so the sign-in
        // answer and the other settings stay consistent within one check.
        CheckCanDownloadUseCase(ConnectivityManager(context), users.instance, GetAuthStatusUseCase(users.instance, Logger()), Logger())
            .execute(Platforms.ANDROID_PHONE, category, bytes, OcsDownloadSupervisor(context))
            .status
    }

    @Test
    fun `the first unmet condition decides why a download may not start`() {
        // With a cellular network present, each assertion fixes every condition but one, which
        // shows the order of the checks.
        network(cellular = true)
        // Signed out with everything else allowed gives KO_UNAUTHENTICATED, so sign-in is checked
        // before the network and the data setting.
        assertEquals(CheckCanDownloadStatus.KO_UNAUTHENTICATED, check(signedIn = false, mobileDataAllowed = true))
        assertEquals(CheckCanDownloadStatus.KO_NO_MOBILE_DATA_PERMISSION, check(signedIn = true, mobileDataAllowed = false))
        // Long.MAX_VALUE / 2 is about 4.6e18 bytes, more than any device can store, so only the
        // space check can fail here.
        assertEquals(CheckCanDownloadStatus.KO_NO_SPACE, check(signedIn = true, mobileDataAllowed = true, bytes = Long.MAX_VALUE / 2))
        assertEquals(CheckCanDownloadStatus.OK, check(signedIn = true, mobileDataAllowed = true))

        // With no network, the mobile data refusal is not reported: KO_NO_NETWORK wins, so the
        // network check comes before the data setting.
        network(cellular = false)
        assertEquals(CheckCanDownloadStatus.KO_NO_NETWORK, check(signedIn = true, mobileDataAllowed = false))
    }

    @Test
    fun `a sixth film is refused once five are downloaded, while an episode may still start`() {
        network(cellular = true)
        // Shared singletons, not test doubles: downloads and metadata rows written here persist
        // after the test unless the finally block removes them.
        val manager = DownloadDependenciesHolderSingleton.getInstance(context).exoPlayerDownloadRepository.getDownloadManager()
        val metaData = ModuleOcsDatabase.getDatabase(context).downloadMetaDataDao()
        val converter = OcsPlayerContentConverter(context, PlayerDependenciesHolderSingleton.getInstance(context).exoPlayerRepository)
        try {
            // Each of the five films gets a download request and a metadata row under the same id,
            // film-1 to film-5, so both stores agree that five films exist.
            for (n in 1..5) {
                // All five requests point at the same manifest; only the ids differ, and the
                // cleanup below relies on those ids.
                manager.addDownload(DownloadRequest.Builder("film-$n", Uri.parse("https://api.streaming.example/media/s/manifest.mpd"))
                    .setMimeType(MimeTypes.APPLICATION_MPD).build())
                runBlocking { metaData.insert(listOf(DownloadMetaDataConverter().convertModelToEntity(converter.convertToDownloadMetaDataModel(
                    ContentCategory.MOVIE, UnitaryOcsPlayerContent().apply { contentId = "film-$n" })))) }
            }
            // The download manager writes its index on its own thread.
            val deadline = System.currentTimeMillis() + 10_000
            // Polls every 20 ms for up to 10 s until the last film is indexed. On timeout the loop
            // simply ends and the assertion below fails, so the test does not hang.
            while (manager.downloadIndex.getDownload("film-5") == null && System.currentTimeMillis() < deadline) Thread.sleep(20)

            // Five stored films reach the movie limit, so a sixth MOVIE is refused.
            assertEquals(CheckCanDownloadStatus.KO_LIMIT_MOVIES_REACHED, check(signedIn = true, mobileDataAllowed = true))
            // The same five films do not block a SERIES download, so the limit counts only the
            // movie category.
            assertEquals(CheckCanDownloadStatus.OK, check(signedIn = true, mobileDataAllowed = true, category = ContentCategory.SERIES))
        } finally {
            // Removes all downloads and then the five metadata rows, so later tests and runs start
            // with empty stores.
            manager.removeAllDownloads()
            runBlocking { for (n in 1..5) metaData.deleteByContentId("film-$n") }
        }
    }
}
