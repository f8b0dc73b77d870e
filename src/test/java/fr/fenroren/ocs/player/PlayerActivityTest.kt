package fr.fenroren.ocs.player

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.newProcess
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.cast.CastReceiverStandIn
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.domain.bookmarks.FetchBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.CastDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.PlayerDestination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistUseCase
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.SetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.SetTextLanguageUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output as PlayApiOutput
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.OcsCast
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import fr.fenroren.ocs.player.cast.PlaybackLocation
import fr.fenroren.ocs.player.ui.CastFullScreenControllerActivity
import fr.fenroren.ocs.player.ui.PlayerActivity
import fr.fenroren.ocs.player.ui.dialogs.OcsMediaRouteChooserDialogFragment
import fr.fenroren.ocs.screens.ScreenActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.net.URL

/**
 * The player jobs, each started from the intent the app's navigator builds for a content's
 * play button, on the device stand-in, against the backend stand-in (whose films, episodes and
 * live channels are Widevine protected and whose licence server refuses every licence); the cast
 * jobs from the player's cast button (the device's choice also from home's), with a cast key stand-in on the network (stubs/cast).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class])
// native graphics, as the start command draws: the player's tests also get a sandbox of their own, which the player
// statics of the other test classes do not reach
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerActivityTest : KoinComponent {

    @Before
    fun setUp() {
        newProcess()
    }

    private var receiver: CastReceiverStandIn? = null
    /** The test's device, whose screens are closed after it: no player of a test plays on into the next one. */
    private var testDevice: Device? = null

    @After
    fun tearDown() {
        testDevice?.close()
        receiver?.stop()
        stopKoin()
    }

    // ------------------------------------------------------------------ play a content

    @Test
    fun trailerPlaysTheClipWithoutLicenceUntilItsEnd() {
        val device = subscribedDevice()

        val player = device.play(TRAILER, isTrailer = true)

        assertEquals("Petit Renard", player.findViewById<TextView>(R.id.title).text.toString())
        val first = player.exoPlayer.currentPosition
        device.idle(500)
        assertTrue(player.exoPlayer.currentPosition > first)
        assertTrue(device.until(6000) { player.isFinishing })
        assertEquals(4000.0, player.exoPlayer.currentPosition.toDouble(), 100.0)
        assertTrue(popupTexts().isEmpty())
    }

    @Test
    fun filmStartsAfterItsPreshowAtItsBookmarkThenEndsInTheDrmError() {
        val device = subscribedDevice()
        // the position the home page synced from another device: half of the film
        runBlocking { get<SavePlayerBookmarkUseCase>().execute("film-nuit-des-phares", 50f, false) }

        val player = device.play(FILM_WITH_PREROLL)

        // preroll image, then the parental rating: no playback for 5 + 2 s
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.preshow_image_view).visibility)
        assertEquals(null, player.findViewById<PlayerView>(R.id.native_player_view).player)
        assertTrue(device.until(9000) { player.findViewById<PlayerView>(R.id.native_player_view).player != null })
        assertEquals(2000.0, player.exoPlayer.currentPosition.toDouble(), 100.0)
        // the licence request goes to the licence server, which refuses it
        assertTrue(device.until(5000) { popupTexts().isNotEmpty() })
        assertTrue(popupTexts()[1].contains("DR-"))
        assertEquals(Player.STATE_IDLE, player.exoPlayer.playbackState)
        device.pressPopupButton(R.id.popup_footer)
        assertTrue(player.isFinishing)
    }

    // ------------------------------------------------------------------ controls

    @Test
    fun controlsPauseRewindResumeAndLeaveThePlayer() {
        val device = subscribedDevice()
        val player = device.play(TRAILER, isTrailer = true)

        player.findViewById<View>(R.id.exo_pause).performClick()
        device.idle(200)
        val paused = player.exoPlayer.currentPosition
        device.idle(500)
        assertEquals(paused, player.exoPlayer.currentPosition)
        player.findViewById<View>(R.id.minus_10_button).performClick()
        assertEquals(0L, player.exoPlayer.currentPosition)
        player.findViewById<View>(R.id.exo_play).performClick()
        device.idle(500)
        assertTrue(player.exoPlayer.currentPosition > 0)
        assertFalse(player.isFinishing)
        ReflectionHelpers.getField<View>(player.findViewById<Toolbar>(R.id.player_toolbar), "mNavButtonView").performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun nextEpisodeButtonPlaysTheFollowingEpisode() {
        val device = subscribedDevice()
        val player = device.play(SERIES, episodeId = "serie-ligne-de-crete-s1e1")

        val next = player.findViewById<View>(R.id.next_ep_button)
        assertTrue(device.until(6000) { next.visibility == View.VISIBLE })
        assertTrue(title(player).contains("Épisode 1/"))
        next.performClick()
        assertTrue(device.until(6000) { title(player).contains("Épisode 2/") })
    }

    // ------------------------------------------------------------------ tracks

    @Test
    fun audioTrackChosenIsKeptForTheProfile() {
        val device = subscribedDevice()
        val player = device.play(TRAILER, isTrailer = true)
        player.findViewById<View>(R.id.exo_pause).performClick()

        device.chooseInLanguagesPopup(player, R.id.audio_recyclerview, Track.ENG)

        assertEquals("eng", runBlocking { get<GetAudioLanguageUseCase>().execute() })
        val settings = runBlocking {
            get<ProfileSettingsRepository>().fetchAndStoreProfileSettings(get(), "2.4.6", get<UserRepository>().getLocaleSelectedProfileId())
        } as Output.Success
        assertEquals("vost", settings.result.language)
    }

    @Test
    fun subtitlesTurnedOffInTheLanguagePopupAreNoLongerShown() {
        val device = subscribedDevice()
        // the profile reads French subtitles
        runBlocking { get<SetTextLanguageUseCase>().execute("fra") }
        val player = device.play(TRAILER, isTrailer = true)
        player.findViewById<View>(R.id.exo_pause).performClick()
        assertTrue(device.until(3000) { textSelected(player.exoPlayer) })

        device.chooseInLanguagesPopup(player, R.id.text_recyclerview, Track.NONE)

        assertFalse(textSelected(player.exoPlayer))
    }

    /** The player's languages popup, opened from its toolbar: [track]'s entry of the list [listId] pressed. */
    private fun Device.chooseInLanguagesPopup(player: PlayerActivity, listId: Int, track: Track) {
        player.findViewById<Toolbar>(R.id.player_toolbar).menu.performIdentifierAction(R.id.menu_languages, 0)
        idle(200)
        val label = app.getString(track.stringId)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(listId)
        (0 until list.childCount).map { list.getChildAt(it) }.first { label in texts(it) }.performClick()
        idle(1000)
    }

    private fun textSelected(player: Player): Boolean =
        player.currentTrackSelections.all.filterNotNull().any { MimeTypes.isText(it.getFormat(0).sampleMimeType) }

    // ------------------------------------------------------------------ position, streams, live

    @Test
    fun positionIsSavedOnTheDeviceAndToTheBackend() {
        val device = subscribedDevice()
        runBlocking { get<SavePlayerBookmarkUseCase>().execute("film-petit-renard", 50f, false) }

        device.play(FILM)
        // saved every 2 s on the device, first sent 4 s after the start
        device.idle(7000)

        val local = runBlocking { get<GetPlayerBookmarkUseCase>().execute("film-petit-renard") } as Output.Success
        assertTrue(local.result.isLocale)
        val remote = runBlocking {
            get<FetchBookmarksUseCase>().execute(get(), "2.4.6", get<TrackingManagerUtils>().createInstance())
        } as Output.Success
        assertEquals(50f, remote.result.single { it.contentId == "film-petit-renard" }.position)
    }

    @Test
    fun concurrentStreamLimitStopsThePlayer() {
        val device = subscribedDevice()
        // two other devices of the account already stream
        val userId = runBlocking { get<UserRepository>().getLocaleUserId() }
        val api = runBlocking { get<BaseUrlsRepository>().getLocaleApiBaseUrl() }
        repeat(2) { URL("${api.trimEnd('/')}/core/v1/streaming?id=$userId").readText() }

        val player = device.play(FILM)

        assertTrue(device.until(3000) { popupTexts().isNotEmpty() })
        assertTrue(popupTexts()[1].startsWith("Trop de lectures"))
        device.pressPopupButton(R.id.popup_footer)
        assertTrue(player.isFinishing)
    }

    @Test
    fun liveClosesWhenNobodyWatchesForItsInactivityDelay() {
        val device = subscribedDevice()
        val player = device.play(liveKey = "cinema-un")
        assertTrue(device.until(6000) { player.findViewById<PlayerView>(R.id.native_player_view).player != null })

        device.leaveAlone(LIVE_MAX_INACTIVITY_MILLIS - 60_000)
        assertFalse(player.isFinishing)
        device.leaveAlone(120_000)
        assertTrue(player.isFinishing)
    }

    // ------------------------------------------------------------------ errors

    @Test
    fun withoutNetworkThePlayerShowsTheNoConnectionPopup() {
        val device = subscribedDevice()
        // the network goes during the preshow, before the play request
        val player = device.play(FILM_WITH_PREROLL)
        device.network(wifi = false)

        assertTrue(device.until(15000) { popupTexts().isNotEmpty() })
        assertEquals(listOf("Pas de connexion", "Vérifiez votre connexion Internet puis réessayez."), popupTexts().take(2))
        device.pressPopupButton(R.id.popup_footer)
        assertTrue(player.isFinishing)
    }

    @Test
    fun playApiRefusalIsShownWithTheBackendMessage() {
        val device = device()
        signIn()
        createProfile("Anna", child = false)
        device.open(launcher())
        BackendStandIn.setSubscribed(null, false) // the subscription has ended since the sign-in

        device.play(FILM)

        assertTrue(device.until(3000) { popupTexts().isNotEmpty() })
        assertTrue(popupTexts()[1].startsWith("Ce programme est réservé aux abonnés"))
    }

    @Test
    fun deviceLimitPopupsOfferTheirChoicesThenClose() {
        val device = subscribedDevice()
        val player = device.play(TRAILER, isTrailer = true)
        player.findViewById<View>(R.id.exo_pause).performClick()
        val errors = ReflectionHelpers.getField<OcsPlayerSupervisor>(player, "ocsPlayerSupervisor").ocsErrorListener!!
        val devices = """[{"name": "Tablette", "date": "01/12/2026", "device_id": "d1"}, {"name": "TV", "date": "02/12/2026", "device_id": "d2"}]"""
        fun refuse(code: String) = errors.onPlayApiError(
            ContentCategory.OTHER, UnitaryOcsPlayerContent(), emptyList(),
            PlayApiOutput.Error(403, """{"error": {"code": "$code", "message": "", "messages": [], "devices": $devices}}""")
        )

        // the account's devices are listed
        refuse("ERROR_CANT_ACCESS_RIGHT")
        assertTrue(device.until(2000) { "Tablette" in popupTexts() })
        // this device is to be named: an empty name is refused with the backend's message
        refuse("ERROR_UNKNOWN_DEVICE")
        assertTrue(device.until(2000) { ShadowDialog.getLatestDialog().findViewById<EditText?>(R.id.device_edittext) != null })
        val name = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.device_edittext)
        name.setText("")
        device.pressPopupButton(R.id.validate_button)
        assertEquals("Donnez un nom à cet appareil pour l'enregistrer.", name.error.toString())
        assertFalse(player.isFinishing)
        // once named, a device to replace is to be chosen, and the player, whose popup is dismissed, closes
        name.setText("Téléphone d'Anna")
        device.pressPopupButton(R.id.validate_button)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View?>(R.id.replace_button))
        assertTrue(player.isFinishing)
    }


    // ------------------------------------------------------------------ find and choose a cast device

    @Test
    fun castButtonListsTheKeyFoundOnTheNetworkAndChoosingItConnects() {
        val device = subscribedDevice(castKey = CastReceiverStandIn.MAKER)
        val player = device.play(TRAILER, isTrailer = true)

        device.castTo(player)

        val castManager = get<CastManager>()
        // connected, the key's receiver application runs: playback goes to the key
        assertTrue(device.until(5000) { castManager.getPlaybackLocation() == PlaybackLocation.REMOTE })
    }

    // ------------------------------------------------------------------ cast a content

    @Test
    fun localPlaybackSwitchesToTheKeyAndIsDrivenFromTheController() {
        val device = subscribedDevice(castKey = CastReceiverStandIn.MAKER)
        // the profile listens in English, without subtitles
        runBlocking { get<SetAudioLanguageUseCase>().execute(get<Platforms>(), "2.4.6", "eng") }
        runBlocking { get<SetTextLanguageUseCase>().execute("none") }
        val player = device.play(TRAILER, isTrailer = true)

        device.castTo(player)
        // the trailer is launched on the key, the player closes and opens the cast controller
        val opened = (1..300).firstNotNullOfOrNull { device.idle(100) }!!
        assertTrue(player.isFinishing)
        val controller = device.open(opened, waitMillis = 300).last.activity as CastFullScreenControllerActivity
        val castManager = get<CastManager>()
        assertTrue(device.until(5000) { controller.findViewById<View>(R.id.cast_pause_btn).visibility == View.VISIBLE })
        assertEquals("Petit Renard", controller.findViewById<TextView>(R.id.cast_title).text.toString())
        // the profile's audio is chosen on the key
        assertTrue(device.until(3000) { castManager.getCastLanguageManager()?.getCurrentAudioTrack() == Track.ENG })
        assertTrue(device.until(3000) { castManager.getCastLanguageManager()?.getCurrentTextTrack() == Track.NONE })

        // the language button: French subtitles chosen in its popup are chosen on the key
        controller.findViewById<View>(R.id.cast_language_btn).performClick()
        device.idle(200)
        val french = app.getString(Track.FRA.stringId)
        val text = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.text_recyclerview)
        (0 until text.childCount).map { text.getChildAt(it) }.first { french in texts(it) }
            .findViewById<View>(R.id.language_text_textview).performClick()
        assertTrue(device.until(3000) { castManager.getCastLanguageManager()?.getCurrentTextTrack() == Track.FRA })

        // paused near its end (the clip lasts 4 s), its volume lowered, then 10 s back: it plays again from the start
        assertTrue(device.until(4000) { castManager.getCurrentCastContentPositionInMs() >= 3000 })
        controller.findViewById<View>(R.id.cast_pause_btn).performClick()
        assertTrue(device.until(2000) { controller.findViewById<View>(R.id.cast_play_btn).visibility == View.VISIBLE })
        val paused = castManager.getCurrentCastContentPositionInMs()
        controller.findViewById<View>(R.id.cast_volume_btn).performClick()
        val volume = ReflectionHelpers.getField<android.widget.PopupWindow>(controller, "castVolumePopup").contentView
            .findViewById<SeekBar>(R.id.cast_volume_seekbar)
        ReflectionHelpers.callInstanceMethod<Unit>(volume, "setProgressInternal",
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, 25),
            ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true),
            ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, false))
        assertTrue(device.until(3000) { castManager.getVolumeAsPercent() == 25 })
        assertEquals(paused, castManager.getCurrentCastContentPositionInMs())
        controller.findViewById<View>(R.id.cast_minus_ten_btn).performClick()
        assertTrue(device.until(3000) { castManager.getCurrentCastContentPositionInMs() < paused - 1000 })
        assertTrue(device.until(2000) { controller.findViewById<View>(R.id.cast_pause_btn).visibility == View.VISIBLE })

        // stopped: the controller closes, the key plays no more
        controller.findViewById<View>(R.id.cast_stop_btn).performClick()
        assertTrue(device.until(3000) { controller.isFinishing })
        val stopped = castManager.getCurrentCastContentPositionInMs()
        device.idle(1500)
        assertEquals(stopped, castManager.getCurrentCastContentPositionInMs())
    }

    @Test
    fun controllerLeftForHomeWhoseMiniControllerDrivesTheKeyAndReopensIt() {
        val device = subscribedDevice(castKey = CastReceiverStandIn.MAKER)
        val player = device.play(TRAILER, isTrailer = true)
        device.castTo(player)
        val opened = (1..300).firstNotNullOfOrNull { device.idle(100) }!!
        val controller = device.open(opened, waitMillis = 300).last.activity as CastFullScreenControllerActivity
        assertTrue(device.until(5000) { controller.findViewById<View>(R.id.cast_pause_btn).visibility == View.VISIBLE })
        controller.findViewById<View>(R.id.cast_pause_btn).performClick()
        assertTrue(device.until(2000) { controller.findViewById<View>(R.id.cast_play_btn).visibility == View.VISIBLE })

        // the controller left by its exit button: home, below, shows the key's content in its mini controller
        val home = device.act(listOf("cast_down_arrow"), 1000).last.activity as ScreenActivity
        val mini = home.findViewById<View>(R.id.orangeCastMiniController)
        assertTrue(device.until(2000) { mini.isShown })
        assertEquals("Petit Renard", mini.findViewById<TextView>(R.id.cast_mini_controller_title).text.toString())
        // paused, its button plays the key's content again, then (its state back from the key) pauses it
        val castManager = get<CastManager>()
        val paused = castManager.getCurrentCastContentPositionInMs()
        val playPause = mini.findViewById<View>(R.id.cast_mini_controller_play_btn)
        playPause.performClick()
        assertTrue(device.until(2000) { castManager.getCurrentCastContentPositionInMs() > paused })
        device.idle(300)
        playPause.performClick()
        device.idle(500)
        val pausedAgain = castManager.getCurrentCastContentPositionInMs()
        device.idle(500)
        assertEquals(pausedAgain, castManager.getCurrentCastContentPositionInMs())

        // pressed, it opens the full-screen controller again, on the paused content
        val reopened = device.act(listOf("orangeCastMiniController"), 1000).last.activity
        assertTrue(reopened is CastFullScreenControllerActivity)
        assertTrue(device.until(3000) { reopened.findViewById<View>(R.id.cast_play_btn).visibility == View.VISIBLE })
    }

    // ------------------------------------------------------------------ choose a cast device from home

    @Test
    fun homeCastButtonListsTheKeyAndChoosingItConnects() {
        val device = subscribedDevice(castKey = CastReceiverStandIn.MAKER)
        // once the key is found, home's toolbar cast button shows, with the intro over it
        val home = device.act(emptyList(), 300).last.activity
        fun intros() = texts(home.window.decorView).count { it == "Connexion à l'appareil de diffusion…" }
        assertTrue(device.until(5000) { intros() == 1 })

        // the button, whose chooser the system can make again after a rotation, and the key chosen in it
        device.act(listOf("Cast. Disconnected"), 1000)
        val fragments = (home as FragmentActivity).supportFragmentManager
        assertTrue(fragments.fragments.any { it is OcsMediaRouteChooserDialogFragment })
        assertTrue(fragments.fragmentFactory.instantiate(app.classLoader, OcsMediaRouteChooserDialogFragment::class.java.name)
            is OcsMediaRouteChooserDialogFragment)
        device.act(listOf("Salon"), 1000)

        val castManager = get<CastManager>()
        assertTrue(device.until(5000) { castManager.getPlaybackLocation() == PlaybackLocation.REMOTE })
        // the cast state's changes show the intro no more
        assertEquals(1, intros())
    }

    // ------------------------------------------------------------------ cast refusals

    @Test
    fun anOldV1KeyIsRefusedAndItsDeviceIdIsNotWhitelistedForPlayUrls() {
        val device = subscribedDevice(castKey = "Cavium")
        val player = device.play(TRAILER, isTrailer = true)

        device.castTo(player)

        // the key is connected, its receiver application is not launched
        assertTrue(device.until(5000) { get<OcsCast>().isConnected })
        device.idle(1000)
        val castManager = get<CastManager>()
        assertEquals(PlaybackLocation.LOCAL, castManager.getPlaybackLocation())
        // a cast launch of the trailer meanwhile (its playlist kept as a play button keeps it) gets no play URLs for
        // this key: the launch is refused, nothing is loaded
        val trailer = PlayerDestination(TRAILER, "", "", true)
        runBlocking { get<PlayContentUseCase>().execute(trailer, get(), get<CreatePlaylistUseCase>().execute(get(), "2.4.6", trailer)) }
        castManager.launchCast(CastDestination(), player)
        assertTrue(device.until(3000) { ShadowToast.shownToastCount() == 1 })
        assertEquals(null, castManager.getCurrentCastContent())
        assertFalse(player.isFinishing)
        // back on home (whose activity the cast side started with), the app says why; the popup dismissed, the key is
        // let go
        device.act(listOf("back"), 1000)
        assertTrue(device.until(5000) { "Cette version de l'appareil n'est pas prise en charge." in popupTexts(ScreenActivity::class.java) })
        device.pressPopupButton(R.id.popup_footer, ScreenActivity::class.java)
        assertTrue(device.until(3000) { !castManager.hasOrangeSession() && !get<OcsCast>().isConnected })
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A signed-in account, subscribed (the one way: a test's own call), a profile, and the app
     * started once from the launcher, which loads its settings and messages (with a cast key of [castKey]'s maker on
     * the network, if given).
     */
    private fun subscribedDevice(castKey: String? = null): Device {
        receiver = castKey?.let { CastReceiverStandIn.start(it) }
        val device = device().also { testDevice = it }
        signIn()
        createProfile("Anna", child = false)
        BackendStandIn.setSubscribed(runBlocking { get<UserRepository>().getLocaleUserId() }, true)
        device.open(launcher())
        return device
    }

    /** The player opened as a detail page's play button opens it (the navigator's intent). */
    private fun Device.play(
        detailLink: String = "", isTrailer: Boolean = false, episodeId: String = "", liveKey: String = ""
    ): PlayerActivity {
        val intent = Actions.openDestination(app, PlayerDestination(detailLink, episodeId, liveKey, isTrailer))
        val player = open(intent, waitMillis = 300).last.activity as PlayerActivity
        // a trailer is on screen once ExoPlayer is ready
        if (isTrailer) {
            until(6000) { player.findViewById<PlayerView>(R.id.native_player_view).player?.playbackState == Player.STATE_READY }
        }
        return player
    }

    /**
     * The cast key on the network, found through the player's cast button (the cast side started by home, below),
     * and chosen in its chooser.
     */
    private fun Device.castTo(player: PlayerActivity) {
        // the local playback paused, so that the 4 s clip does not end meanwhile
        player.findViewById<View>(R.id.exo_pause).performClick()
        val castButton = player.findViewById<Toolbar>(R.id.player_toolbar).menu.findItem(R.id.menu_cast)
        assertTrue(until(10000) { castButton.isVisible })
        (castButton.actionView as MediaRouteButton).performClick()
        assertTrue(until(3000) { "Salon" in popupTexts() })
        val routes = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.mr_chooser_list)
        val salon = (0 until routes.childCount).first { "Salon" in texts(routes.getChildAt(it)) }
        routes.performItemClick(routes.getChildAt(salon), salon, routes.getItemIdAtPosition(salon))
    }

    /**
     * Waits for [condition] over [millis] of the device's time, and up to 20 s more: the player's own
     * threads (ExoPlayer's, the network's) run in real time and lag behind on a loaded machine.
     */
    private fun Device.until(millis: Long, condition: () -> Boolean): Boolean {
        var left = millis + 20_000
        while (!condition() && left > 0) {
            idle(20)
            left -= 20
        }
        return condition()
    }

    private val PlayerActivity.exoPlayer: Player get() = findViewById<PlayerView>(R.id.native_player_view).player!!

    private fun title(player: PlayerActivity) = player.findViewById<TextView>(R.id.title).text.toString()

    /** The player's popup shown last (not home's, below it), or [screen]'s. */
    private fun playerPopup(screen: Class<out Activity> = PlayerActivity::class.java): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { popup ->
        var context = popup.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        popup.isShowing && screen.isInstance(context)
    }

    private fun popupTexts(screen: Class<out Activity> = PlayerActivity::class.java): List<String> =
        playerPopup(screen)?.window?.decorView?.let { texts(it) } ?: emptyList()

    private fun Device.pressPopupButton(id: Int, screen: Class<out Activity> = PlayerActivity::class.java) {
        val popup: Dialog = playerPopup(screen)!!
        popup.findViewById<View>(id).performClick()
        idle(100)
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        const val TRAILER = "/apps/v2/details/film-petit-renard-ba"
        const val FILM = "/apps/v2/details/film-petit-renard"
        const val FILM_WITH_PREROLL = "/apps/v2/details/film-nuit-des-phares"
        const val SERIES = "/apps/v2/details/serie-ligne-de-crete"
        /** The stand-in's settings: livemaxinactivity, 3 h. */
        const val LIVE_MAX_INACTIVITY_MILLIS = 10_800_000L
    }
}
