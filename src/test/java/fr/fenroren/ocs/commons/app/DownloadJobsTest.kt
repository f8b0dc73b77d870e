package fr.fenroren.ocs.commons.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.urbanairship.UAirship
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.commons.app.viewmodels.BannerViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadPopupViewModel
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.ocsplayer.core.models.Directory
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.media.DownloadMediaProvider
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DeliveryType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A screen of the app: the shared activity with a download button, its events observed as the screens do. */
class DownloadScreenActivity : AbstractActivity() {
    lateinit var button: DownloadButton

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        button = DownloadButton(this)
        root.addView(button)
        setContentView(root)
        observeUiEvents(downloadButtonViewModel, object : BannerViewModel.BannerListener {
            override val bannerLayout = root
        }, object : DownloadPopupViewModel.NavigationListener {
            override fun redirectToLoginDestination() {}
            override fun redirectToMyDownloadsDestination() {}
        })
    }
}

/**
 * Downloads with the app's Application class, Koin modules and download engine, against the backend
 * stand-in (whose licence server refuses every licence) on a device whose services run. The screens
 * (detail pages, My downloads) and the player are later layers: these tests enter through the shared
 * activity and the download supervisor that those screens call, and are to be entered again from them.
 * The download service's run past the licence (progress, pause/resume/cancel, offline playback) is not
 * tested yet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class])
class DownloadJobsTest : KoinComponent {
    private lateinit var device: Device
    private val holder get() = DownloadDependenciesHolderSingleton.getInstance(app)
    private val film = UnitaryOcsPlayerContent().apply {
        contentId = "film-ciel-rouge"
        cid = "film-ciel-rouge-hd"
        title = "Le Ciel rouge"
    }

    @Before
    fun subscribedAccount() {
        device = device()
        // An earlier test's account is gone with the backend's reset: its cached access token is
        // dropped, as a disconnect does.
        OcsPlayerDependenciesHolderSingleton.releaseAccessToken()
        signIn()
        createProfile("Alex", child = false)
        BackendStandIn.setSubscribed(runBlocking { get<GetUserIdUseCase>().execute() }, true)
    }

    @After
    fun tearDown() {
        runBlocking(Dispatchers.IO) {
            holder.downloadRepository.deleteByContentId(film.contentId!!)
            holder.licenseRepository.deleteByContentId(film.contentId!!)
        }
        holder.exoPlayerDownloadRepository.getDownloadManager().removeAllDownloads()
        waitFor { holder.downloadTracker.getDownloadsList().isEmpty() }
        stopKoin()
    }

    private fun screen() = Robolectric.buildActivity(DownloadScreenActivity::class.java).setup().get()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) device.idle(50)
        assertTrue("still waiting", condition())
    }

    @Test
    fun aDownloadThatPassesTheRulesIsRefusedByTheLicenceServer() {
        val screen = screen()
        val errors = CopyOnWriteArrayList<String>()
        screen.ocsDownloadSupervisor.setDownloadErrorListener(object : DownloadErrorListener {
            override fun onDownloadError(downloadErrorType: DownloadErrorType) { errors.add(downloadErrorType.name) }
            override fun onDownloadPreparedError(io: IOException) { errors.add("prepare: $io") }
        })

        // As the device-name popup asks again, once the device is named.
        screen.uiLiveDataHolder.startDownloadLiveData.value =
            UiLiveDataHolder.StartDownloadParameters(ContentCategory.MOVIE, film, listOf(film), deviceName = "Pixel")
        waitFor { errors.isNotEmpty() }

        assertEquals(listOf(DownloadErrorType.DASH_INIT_ERROR.name), errors)
        assertNull(holder.downloadTracker.getDownload(film.contentId!!))
        assertNull(runBlocking(Dispatchers.IO) { holder.licenseRepository.findByContentId(film.contentId!!) })
        // The launch is counted for Airship all the same.
        assertEquals(1, UAirship.shared().channel.attributes["total_download"])
    }
}
