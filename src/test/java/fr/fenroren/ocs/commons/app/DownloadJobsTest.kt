package fr.fenroren.ocs.commons.app

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.media.MediaDrm
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.urbanairship.UAirship
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.newProcess
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.commons.app.viewmodels.BannerViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadPopupViewModel
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelectorImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadDependenciesHolder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import fr.fenroren.ocs.player.domain.CreateDownloadErrorListenerUseCase
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * A screen of the app with a download button: the shared activity, wired as the detail pages wire it
 * (screens layer, not in the build yet): the download errors go to the app's error popups, and the
 * button and the downloads' badge are drawn again at each update of the engine.
 */
class DownloadScreenActivity : AbstractActivity() {
    lateinit var button: DownloadButton
    var content: OcsPlayerContent = UnitaryOcsPlayerContent()
    val updates = CopyOnWriteArrayList<DownloadUpdate>()
    var badgePercent = -1f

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
        ocsDownloadSupervisor.setDownloadErrorListener(get<CreateDownloadErrorListenerUseCase>().execute(
            uiLiveDataHolder, downloadButtonViewModel.ioScope, downloadButtonViewModel.mainScope,
            DialogInterface.OnDismissListener { downloadButtonViewModel.notifyDownloadRequestResponded() }
        ))
        addDownloadListener(object : DownloadListener {
            override fun onDownloadChanged(updates: List<DownloadUpdate>) {
                downloadButtonViewModel.mainScope.launch {
                    badgePercent = ocsDownloadSupervisor.getGlobalDownloadPercent(updates).percent
                    updates.filter { it.contentId == content.contentId }.forEach { draw(it) }
                }
            }
        })
    }

    fun draw(update: DownloadUpdate) {
        updates.add(update)
        downloadButtonViewModel.drawDownloadButton(
            this, DownloadButtonViewModel.DownloadButtonOrigin.UNITARY_FRAGMENT, button, ContentCategory.MOVIE, update,
            content, listOf(content), true, uiLiveDataHolder
        )
    }
}

/**
 * Downloads with the app's Application class, Koin modules and download engine, against the backend
 * stand-in (whose licence server refuses every licence) on a device whose services run. The screens
 * (detail pages, My downloads) are a later layer: these tests enter through the shared activity and the
 * download supervisor that those screens call. Past the licence, a test begins behind the check: its
 * own call keeps a licence on the device and hands the download to the download service, as the app
 * does once a licence is granted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadJobsTest : KoinComponent {
    private lateinit var device: Device
    private val holder get() = DownloadDependenciesHolderSingleton.getInstance(app)
    private val film = UnitaryOcsPlayerContent().apply {
        contentId = "film-ciel-rouge"
        cid = "film-ciel-rouge-hd"
        title = "Le Ciel rouge"
        detailLink = "/apps/v2/details/film-ciel-rouge"
    }

    @Before
    fun subscribedAccount() {
        newProcess()
        device = device()
        signIn()
        createProfile("Alex", child = false)
        BackendStandIn.setSubscribed(runBlocking { get<GetUserIdUseCase>().execute() }, true)
    }

    @After
    fun tearDown() {
        // the app's own reset of its download engine: the manager released, and the download service's
        // (ExoPlayer 2.14's downloadManagerHelpers) dropped, so that the next test's service gets a new one
        holder.exoPlayerDownloadRepository.clearDownloadManager()
        stopKoin()
    }

    private fun screen() = Robolectric.buildActivity(DownloadScreenActivity::class.java).setup().get().also { it.content = film }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) device.idle(50)
        assertTrue("still waiting", condition())
    }

    private fun popupTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        ?.let { root -> (root as ViewGroup).allViews().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() } }
        ?: emptyList()

    private fun View.allViews(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

    private fun press(text: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        root.allViews().first { it is TextView && it.text.toString() == text && it.isShown }.performClick()
        device.idle(200)
    }

    private fun completed() = holder.downloadTracker.getDownload(film.contentId!!)?.state == Download.STATE_COMPLETED

    /**
     * Behind the licence check (the licence server refuses every licence): what the app does once a licence
     * is granted, the test's own call. The content is prepared as the app prepares it (play API, metadata),
     * a licence of [licenceSeconds] is kept on the device's Widevine module and in the app's licence
     * repository, then StartDownloadUseCase's steps past the licence: the engine's helper, the app's track
     * choice, the request to PlayerDownloadService, the download's model stored.
     */
    private fun downloadBehindTheLicenceCheck(screen: DownloadScreenActivity, licenceSeconds: Long = 86_400) {
        val ocs = ReflectionHelpers.getField<OcsDownloadDependenciesHolder>(screen.ocsDownloadSupervisor, "ocsDownloadDependenciesHolder")
        val config = runBlocking(Dispatchers.IO) { get<GetConfigForPlayerUseCase>().execute(screen, "2.4.6", Platforms.ANDROID_PHONE) }
        val prepared = runBlocking(Dispatchers.IO) {
            ocs.prepareMediaForDownloadUseCase.execute(
                this, ContentCategory.MOVIE, film, listOf(film), config.appDataProvider, config.ocsAppProvider, false, null, "Pixel"
            )!!.also { ocs.saveDownloadMetaDataUseCase.execute(it.offlinePlaylistMetaData) }
        }
        val model = prepared.downloadModel
        val drm = MediaDrm(C.WIDEVINE_UUID)
        val session = drm.openSession()
        drm.getKeyRequest(session, null, MimeTypes.VIDEO_MP4, MediaDrm.KEY_TYPE_OFFLINE, null)
        val keySetId = drm.provideKeyResponse(session, """{"licenseDurationSeconds": $licenceSeconds}""".toByteArray())
        drm.closeSession(session)
        runBlocking(Dispatchers.IO) {
            holder.licenseRepository.insert(LicenseModel(model.contentId, model.contentUrl, prepared.licenseUrl, keySetId, System.currentTimeMillis(), licenceSeconds))
        }
        val helper = holder.exoPlayerDownloadRepository.createDownloadHelper(model.contentUrl, PlayerSettings())!!
        var ready = false
        helper.prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper) { ready = true }
            override fun onPrepareError(helper: DownloadHelper, e: IOException) { throw e }
        })
        waitFor { ready }
        val tracks = DownloadTrackSelectorImpl(app).getVideoTrackToDownload(helper, model.quality, prepared.selector)!!
        helper.clearTrackSelections(tracks.periodIndex)
        tracks.trackSelectorParams.forEach { helper.addTrackSelection(tracks.periodIndex, it) }
        model.width = tracks.maxVideoWidth
        model.height = tracks.maxVideoHeight
        model.bitrate = tracks.maxVideoBitrate
        DownloadService.sendAddDownload(app, PlayerDownloadService::class.java, helper.getDownloadRequest(model.contentId, Util.getUtf8Bytes(model.contentId)), false)
        helper.release()
        runBlocking(Dispatchers.IO) { holder.downloadRepository.insert(model) }
    }

    // ------------------------------------------------------------------ D1 download a content

    @Test
    fun aDownloadThatPassesTheRulesIsRefusedByTheLicenceServerWithTheAppsPopup() {
        val screen = screen()

        // As the device-name popup asks again, once the device is named.
        screen.uiLiveDataHolder.startDownloadLiveData.value =
            UiLiveDataHolder.StartDownloadParameters(ContentCategory.MOVIE, film, listOf(film), deviceName = "Pixel")
        waitFor { popupTexts().isNotEmpty() }

        assertEquals(app.getString(R.string.default_error_title), popupTexts()[0])
        assertTrue(popupTexts()[1].startsWith(app.getString(R.string.default_error_message)))
        assertNull(holder.downloadTracker.getDownload(film.contentId!!))
        assertNull(runBlocking(Dispatchers.IO) { holder.licenseRepository.findByContentId(film.contentId!!) })
        // The launch is counted for Airship all the same.
        assertEquals(1, UAirship.shared().channel.attributes["total_download"])
    }

    @Test
    fun pastTheLicenceTheServiceDownloadsWithProgressOnTheButtonTheBadgeAndTheNotifications() {
        val screen = screen()

        downloadBehindTheLicenceCheck(screen)
        waitFor { completed() && screen.updates.any { it.status == DownloadStatus.COMPLETED } }

        assertTrue(screen.updates.any { it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.QUEUED })
        assertEquals(100f, screen.badgePercent)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .map { shadowOf(it).contentTitle.toString() to shadowOf(it).contentText.toString() }
        // the app's notification builder, handed to the engine: progress, then the completed download's title
        assertTrue(notifications.toString(), notifications.any { it.first.startsWith("Téléchargement en cours") })
        assertTrue(notifications.toString(), notifications.contains("Téléchargement terminé" to "Le Ciel rouge est disponible hors connexion"))

        // D2: the completed download is deleted once its popup is confirmed
        screen.button.performClick()
        assertEquals(app.getString(R.string.download_delete_popup_title), popupTexts()[0])
        press(app.getString(R.string.download_delete_popup_confirmation))
        waitFor { holder.downloadTracker.getDownload(film.contentId!!) == null }
        assertNull(runBlocking(Dispatchers.IO) { holder.downloadRepository.findByContentId(film.contentId!!) })
    }
}
