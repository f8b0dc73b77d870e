package fr.fenroren.ocs.commons.app

import android.app.NotificationManager
import android.content.Context
import android.media.MediaDrm
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.urbanairship.UAirship
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.newProcess
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelectorImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadDependenciesHolder
import fr.fenroren.ocs.core.domain.fake
import fr.fenroren.ocs.ocsplayer.core.models.Directory
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CleanDownloadMetaDataUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import fr.fenroren.ocs.player.R as PlayerR
import fr.fenroren.ocs.player.ui.PlayerActivity
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Downloads from the app's screens (a film's page, My downloads), with the app's Application class,
 * Koin modules and download engine, against the backend stand-in (whose licence server refuses every
 * licence) on a device whose services run. Past the licence, a test begins behind the check: its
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

    /** The launcher's trip to home, then [press]: the screen it ends on. */
    private fun fromHome(vararg press: String) =
        device.open(launcher(), listOf("skip_interstitial") + press, 3000).last.activity as AbstractActivity

    /** The film page's download button, as it reads. */
    private fun label(page: AbstractActivity): String =
        texts(page.findViewById(R.id.unitary_buttons_download)).joinToString(" ")

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the popup shown last, if it is still shown. */
    private fun latestPopup(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }.orEmpty()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) device.idle(50)
        assertTrue("still waiting", condition())
    }

    private fun completed() = holder.downloadTracker.getDownload(film.contentId!!)?.state == Download.STATE_COMPLETED

    private fun kept() = runBlocking(Dispatchers.IO) {
        listOfNotNull(holder.downloadRepository.findByContentId(film.contentId!!), holder.licenseRepository.findByContentId(film.contentId!!))
    }

    /**
     * Behind the licence check (the licence server refuses every licence): what the app does once a licence
     * is granted, the test's own call. The content is prepared as the app prepares it (play API, metadata),
     * a licence of [licenceSeconds] is kept on the device's Widevine module and in the app's licence
     * repository, then StartDownloadUseCase's steps past the licence: the engine's helper, the app's track
     * choice, the request to PlayerDownloadService, the download's model stored.
     */
    private fun downloadBehindTheLicenceCheck(screen: AbstractActivity, licenceSeconds: Long = 86_400) {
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

    // ------------------------------------------------------------------ download a content

    @Test
    fun aFilmPagesDownloadThatPassesTheRulesIsRefusedByTheLicenceServerWithTheAppsPopup() {
        val page = fromHome("Le Ciel rouge")

        // As the device-name popup asks again, once the device is named.
        page.uiLiveDataHolder.startDownloadLiveData.value =
            UiLiveDataHolder.StartDownloadParameters(ContentCategory.MOVIE, film, listOf(film), deviceName = "Pixel")
        // the app's error popup
        waitFor { latestPopup().contains(app.getString(R.string.default_error_title)) }
        assertNull(holder.downloadTracker.getDownload(film.contentId!!))
        assertEquals(emptyList<Any>(), kept())
        // The launch is counted for Airship all the same.
        assertEquals(1, UAirship.shared().channel.attributes["total_download"])
    }

    @Test
    fun pastTheLicenceTheServiceDownloadsWithTheButtonTheBadgeAndTheNotifications() {
        val page = fromHome("Le Ciel rouge")

        downloadBehindTheLicenceCheck(page)
        waitFor { completed() && label(page) == app.getString(R.string.download_delete_popup_confirmation) }

        // the badge of the downloads' percentage is hidden again at 100 %
        assertEquals(View.GONE, page.findViewById<View>(R.id.progress_pie_view).visibility)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .map { shadowOf(it).contentTitle.toString() to shadowOf(it).contentText.toString() }
        // the app's notification builder, handed to the engine: progress, then the completed download's title
        assertTrue(notifications.toString(), notifications.any { it.first.startsWith("Téléchargement en cours") })
        assertTrue(notifications.toString(), notifications.contains("Téléchargement terminé" to "Le Ciel rouge est disponible hors connexion"))

        // the completed download is deleted once its popup is confirmed
        device.act(listOf("unitary_buttons_download", app.getString(R.string.download_delete_popup_confirmation)), 1000)
        waitFor { holder.downloadTracker.getDownload(film.contentId!!) == null }
        assertEquals(emptyList<Any>(), kept())
    }

    // ------------------------------------------------------------------ delete

    @Test
    fun myDownloadsRemoveModeDeletesTheCheckedDownload() {
        downloadBehindTheLicenceCheck(fromHome())
        waitFor { completed() }
        val list = device.act(listOf("Mon espace", app.getString(R.string.downloads)), 1000)
        assertTrue("Le Ciel rouge" in list.last.texts)

        list.last.activity.findViewById<View>(R.id.content_header_root_view).performLongClick()
        device.act(listOf("episode_checkbox", "remove_mode_footer_delete_button"), 1000)

        waitFor { holder.downloadTracker.getDownload(film.contentId!!) == null }
        assertEquals(emptyList<Any>(), kept())
    }

    @Test
    fun deletingOneEpisodeOfASeriesThatKeepsOthersRemovesOnlyThatEpisodesMetadata() {
        val episode = { id: String -> DownloadMetaDataModel(ContentCategory.SERIES, contentId = id, seriesId = "series-1") }
        val download = { id: String -> DownloadModel(id, DownloadQuality.HighBitrateQuality(), appVersion = "1.0",
            contentUrl = "https://api.streaming.example/media/s/manifest.mpd", location = Directory.Location.INTERNAL) }
        val metaData = fake<DownloadMetaDataRepository>(
            "findByContentId" to episode("ep-1"),
            "findBySeriesId" to listOf(episode("ep-1"), episode("ep-2"))
        )
        val downloads = fake<DownloadRepository>("findByContentIdsList" to listOf(download("ep-1"), download("ep-2")))

        runBlocking { CleanDownloadMetaDataUseCase(downloads.instance, metaData.instance).execute("ep-1") }

        assertEquals(listOf("deleteByContentId" to listOf<Any?>("ep-1")), metaData.calls.filter { it.first.startsWith("delete") })
    }

    /**
     * The film page's download in the engine's queue (the device's Wi-Fi not yet validated: the app counts it as
     * connected, the engine's network requirement waits): from its action sheet, Cancel deletes it; a second one is
     * paused, stays paused once the network is validated, and completes once resumed.
     */
    @Test
    fun theActionSheetCancelsPausesAndResumesTheFilmPagesDownload() {
        val page = fromHome("Le Ciel rouge")
        device.network(wifi = true, validated = false)
        val queued = Regex("\\d+/\\d+")

        downloadBehindTheLicenceCheck(page)
        waitFor { label(page).matches(queued) }
        device.act(listOf("unitary_buttons_download", "download_bottom_sheet_cancel"), 1000)
        waitFor { holder.downloadTracker.getDownload(film.contentId!!) == null }
        assertEquals(emptyList<Any>(), kept())

        downloadBehindTheLicenceCheck(page)
        waitFor { label(page).matches(queued) }
        device.act(listOf("unitary_buttons_download", "download_bottom_sheet_pause"), 1000)
        waitFor { runBlocking(Dispatchers.IO) { holder.downloadRepository.getIsPaused() } }
        // a queued download's pause changes no download: the page draws it stopped once shown again
        device.leaveAndComeBack(waitMillis = 3000)
        waitFor { label(page) == app.getString(R.string.button_download_paused) }
        device.network(wifi = true)
        device.idle(1000)
        assertEquals(Download.STATE_QUEUED, holder.downloadTracker.getDownload(film.contentId!!)?.state)

        device.act(listOf("unitary_buttons_download", "download_bottom_sheet_resume"), 1000)
        waitFor { completed() && label(page) == app.getString(R.string.download_delete_popup_confirmation) }
    }

    /** The download button, then [choice] on the licence-expired popup it shows once the content's page is read. */
    private fun expiredLicencePopup(choice: String) {
        device.act(listOf("unitary_buttons_download"), 500)
        waitFor { choice in latestPopup() }
        device.act(listOf(choice), 1000)
    }

    /**
     * A completed download whose licence has run out is drawn for it when the page is shown again: its popup's
     * renewal goes to the licence server, which refuses (the app's error popup, no licence kept), and its Delete
     * deletes the download.
     */
    @Test
    fun anExpiredLicenceOffersRenewalWhichTheLicenceServerRefusesAndDeletion() {
        val page = fromHome("Le Ciel rouge")
        downloadBehindTheLicenceCheck(page, licenceSeconds = 1)
        waitFor { completed() }
        device.idle(1500)
        device.leaveAndComeBack(waitMillis = 3000)
        waitFor { label(page) == "100 %" }

        expiredLicencePopup(app.getString(R.string.download_renew_license))
        waitFor { latestPopup().contains(app.getString(R.string.default_error_title)) }
        assertNull(runBlocking(Dispatchers.IO) { holder.licenseRepository.findByContentId(film.contentId!!) })
        assertEquals(Download.STATE_COMPLETED, holder.downloadTracker.getDownload(film.contentId!!)?.state)

        device.act(listOf("back"), 500)
        expiredLicencePopup(app.getString(R.string.download_delete_program))
        waitFor { holder.downloadTracker.getDownload(film.contentId!!) == null }
        assertEquals(emptyList<Any>(), kept())
    }

    // ------------------------------------------------------------------ play a download offline

    @Test
    fun aCompletedDownloadPlaysOfflineFromMyDownloadsThroughTheDownloadsMediaProvider() {
        downloadBehindTheLicenceCheck(fromHome())
        waitFor { completed() }
        device.act(listOf("Mon espace", app.getString(R.string.downloads)), 1000)
        device.network(wifi = false)

        val player = device.act(listOf("play_button"), 1000).last.activity as PlayerActivity
        val view = player.findViewById<PlayerView>(PlayerR.id.native_player_view)
        waitFor { view.player?.playbackState == Player.STATE_READY }

        val first = view.player!!.currentPosition
        device.idle(500)
        assertTrue(view.player!!.currentPosition > first)
    }
}
