/*
 * Robolectric tests of the home screens' features, driven from the app's start. home() creates the
 * device stored in the device field, signs in with a profile (or stays signed out, or uses a child
 * profile), opens the launcher and presses through. Later device.act calls continue on that same
 * device, so home() or an explicit device() must come first. Results are read from the trip: the
 * current navigation fragment through page(), visible texts through texts(), and the player,
 * sign-in or edition intents a trip opened through opened(), matched by the companion object's
 * action strings.
 */
package fr.fenroren.ocs.screens

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.link
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.sections.CustomSection
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWebView
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.screens.ui.contentslist.ContentsListFragment
import fr.fenroren.ocs.screens.ui.errors.ErrorFragment
import fr.fenroren.ocs.screens.ui.hbo.HboCornerFragment
import fr.fenroren.ocs.screens.ui.live.LiveFragment
import fr.fenroren.ocs.screens.ui.magazines.MagazineFragment
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsFragment
import fr.fenroren.ocs.screens.ui.myocs.MyOcsFragment
import fr.fenroren.ocs.screens.ui.replay.ReplayFragment
import fr.fenroren.ocs.screens.ui.replay.userCustomContents.sections.CustomSectionManager
import fr.fenroren.ocs.screens.ui.scheduletv.ScheduleTvFragment
import fr.fenroren.ocs.screens.ui.search.SearchActivity
import fr.fenroren.ocs.screens.ui.series.SeriesFragment
import fr.fenroren.ocs.screens.ui.unitary.UnitaryFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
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

/**
 * The home screens' jobs, each from the app's start: signed in with a profile (unless
 * said), the launcher's trip skips the promo to home, then the user's presses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class, DeviceWebView::class])
class HomeScreensTest : KoinComponent {

    /**
     * Set by home() or by a test's own device() call. device.act continues on this device, so it
     * must be assigned before any act.
     */
    private lateinit var device: Device

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The launcher's trip to home, signed in (or not) with a profile, then [press]. */
    private fun home(vararg press: String, signedIn: Boolean = true, child: Boolean = false): Device.Trip {
        device = device()
        if (signedIn) {
            signIn()
            // A child profile is named Léo and an adult one Alice; only the child flag changes
            // what home shows.
            createProfile(if (child) "Léo" else "Alice", child)
        }
        // skip_interstitial is prepended so the presses start on home. For example, home("Films")
        // presses skip_interstitial then Films, waiting 3000 ms.
        return device.open(launcher(), listOf("skip_interstitial") + press, 3000)
    }

    /** The player's position of a content, saved as the player does. */
    private fun watched(contentId: String, position: Float) = runBlocking(Dispatchers.IO) {
        // Runs the save on the IO dispatcher and blocks until it finishes, so the bookmark exists
        // before the launcher opens.
        get<SavePlayerBookmarkUseCase>().execute(contentId, position)
    }

    /**
     * Returns the fragment shown by the nav host's child manager, the current destination. The
     * cast fails if the last activity is not an AppCompatActivity, and the result is null when the
     * activity has no nav host.
     */
    private fun page(trip: Device.Trip): Fragment? =
        (trip.last.activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager?.primaryNavigationFragment

    /** The intent of that action the trip opened, answered by a screen of the build or not. */
    private fun opened(trip: Device.Trip, action: String): Intent? =
        (trip.screens.map { it.activity.intent } + listOfNotNull(trip.unanswered)).lastOrNull { it.action == action }

    /**
     * Returns the trip's most recent player intent, whether a screen answered it or not. The !!
     * fails the test when none was opened.
     */
    private fun played(trip: Device.Trip): Intent = opened(trip, PLAYER)!!

    /**
     * Collects the text of every shown TextView under view, depth first in child order.
     */
    private fun texts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is not visible. A hidden subtree
        // therefore yields nothing, even where its own TextViews are visible.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun homeShowsItsSectionsAndASectionOpensItsList() {
        val trip = home()
        // The launcher's trip ends on the replay page, home's first destination.
        assertTrue(page(trip) is ReplayFragment)
        assertTrue(listOf("Recommandé pour vous", "Nouveautés", "Films", "Séries", "Magazines").all { it in trip.last.texts })

        // act continues on the same device, and pressing the Films section opens its list.
        val list = device.act(listOf("Films"))
        assertTrue(page(list) is ContentsListFragment)
        // Only the list's own shown texts are collected, so titles elsewhere on the page do not
        // count.
        val films = texts(list.last.activity.findViewById(R.id.contents_list_recyclerview)!!)
        assertTrue(listOf("La Nuit des phares", "Le Ciel rouge", "Petit Renard").all { it in films })
        // A series title stays out of the film list.
        assertFalse("Ligne de crête" in films)
    }

    @Test
    fun theRecommendationRowFilledAgainReportsItsNewSectionOnAClick() {
        // Only the home activity is kept, because the row is wired to it by hand below.
        val home = home().last.activity
        val clicked = mutableListOf<String>()
        // A second manager, with its two dependencies resolved from Koin, bound to home's
        // recommendation holder.
        val row = CustomSectionManager(get(), get())
        row.setCustomSectionHolder(home.findViewById(R.id.recommendation_holder))
        row.setCustomSectionManagerInteractionsListener(object : CustomSectionManager.CustomSectionManagerInteractionsListener {
            override fun onClickCustomContent(sectionTitle: String, overviewContent: OverviewContent, contentPosition: Int) {
                clicked += sectionTitle
            }
        })
        // One film content with its id filled and every other text empty.
        val film = OverviewContent("Le Ciel rouge", "", emptyList(), emptyList(), "", "", "", "film-ciel-rouge", "")
        fun section(title: String) = CustomSection.RealCustomSection("reco", "recommendation", "", "", title, "", listOf(film))

        // The row is filled twice, with an idle after each so the adapter lays out. The click must
        // report the title of the second filling, not the first.
        row.setContents(section("Recommandé pour vous"))
        device.idle(500)
        row.setContents(section("Pour Alice"))
        device.idle(500)
        // Clicks the first tile of the row's recycler.
        home.findViewById<RecyclerView>(R.id.custom_contents_recyclerview)!!.getChildAt(0).performClick()

        // Exactly one click is reported, carrying the latest section title.
        assertEquals(listOf("Pour Alice"), clicked)
    }

    @Test
    fun aLongPressOnMyProgramsRemovesAProgram() {
        device = device()
        signIn()
        createProfile("Alice", false)
        // A bookmark at 40 makes the film a program in progress, so the row is shown at start.
        watched("film-ciel-rouge", 40f)
        val trip = device.open(launcher(), listOf("skip_interstitial"), 3000)
        val activity = trip.last.activity
        val row = activity.findViewById<View>(R.id.my_programs_holder)!!
        assertEquals(View.VISIBLE, row.visibility)
        val tile = activity.findViewById<RecyclerView>(R.id.my_programs_recyclerview)!!.getChildAt(0)

        // The long press is on the picture, and it reveals the tile's cross.
        tile.findViewById<View>(R.id.content_my_programs_picture)!!.performLongClick()
        device.idle(500)
        val cross = tile.findViewById<View>(R.id.content_my_programs_cross_button)!!
        assertEquals(View.VISIBLE, cross.visibility)
        cross.performClick()
        // The removal is not done when the click returns, so the wait lets the row update.
        device.idle(2000)

        // With its only program removed, the row is hidden entirely.
        assertEquals(View.GONE, row.visibility)
    }

    @Test
    fun aListIsSortedAgainByTheChosenOrder() {
        val trip = home("Films")
        // The list view is taken once, and the same RecyclerView's first holder is read again
        // after resorting.
        val list = trip.last.activity.findViewById<RecyclerView>(R.id.contents_list_recyclerview)!!
        assertEquals("La Nuit des phares", texts(list.findViewHolderForAdapterPosition(0)!!.itemView)[0])

        // Nouveautés here is the sort option of the open list, and it changes the list's first
        // item.
        device.act(listOf("Nouveautés"))

        assertEquals("Le Ciel rouge", texts(list.findViewHolderForAdapterPosition(0)!!.itemView)[0])
    }

    @Test
    fun aLiveLinkOpensTheLivePageWhichPlaysItsChannel() {
        device = device()
        signIn()
        createProfile("Alice", false)
        // A deep link with a live key is opened directly rather than from home.
        val trip = device.open(link("live?livekey=cinema-un"), waitMillis = 3000)

        // Some ScreenActivity of the trip shows the channel's name, and the player intent carries
        // the key.
        assertTrue(trip.screens.any { it.activity is ScreenActivity && "Cinéma Un" in it.texts.joinToString() })
        assertEquals("cinema-un", played(trip).getStringExtra(PlayContentDestination.EXTRA_LIVE_KEY))
    }

    @Test
    fun theScheduleShowsTheGuideWhoseProgrammeOpensItsPage() {
        val trip = home("Programme TV")
        assertTrue(page(trip) is ScheduleTvFragment)
        assertTrue("Cinéma Un" in trip.last.texts)

        // Pressing a programme in the guide opens its content page, recognised by a name from its
        // details.
        val detail = device.act(listOf("Le Ciel rouge"))
        assertTrue(page(detail) is UnitaryFragment)
        assertTrue("Claire Morel" in detail.last.texts)
    }

    @Test
    fun aFilmPageShowsItsDetailsAndPlaysItsTrailer() {
        val trip = home("Le Ciel rouge")
        assertTrue(page(trip) is UnitaryFragment)
        assertTrue("Claire Morel" in trip.last.texts)
        assertTrue(trip.last.texts.any { it.startsWith("Quand les feux menacent le village") })

        // The trailer press opens the player with the trailer flag set and the trailer's own
        // detail link.
        val trailer = played(device.act(listOf("Bande-annonce")))
        assertTrue(trailer.getBooleanExtra(PlayContentDestination.EXTRA_IS_TRAILER, false))
        assertEquals("https://api.streaming.example/apps/v2/details/film-ciel-rouge-ba", trailer.getStringExtra(PlayContentDestination.EXTRA_DETAIL_LINK))
    }

    @Test
    fun aLinkToASeasonOpensTheSeriesOnThatSeason() {
        device = device()
        signIn()
        createProfile("Alice", false)
        // seasonnumber=2 in the link selects the season shown.
        val trip = device.open(link("contentDetail?detaillink=/apps/v2/details/serie-ligne-de-crete&seasonnumber=2"), waitMillis = 3000)

        assertTrue(page(trip) is SeriesFragment)
        // Episode titles are matched by their ending, so endsWith ignores whatever prefix they
        // carry.
        assertTrue(trip.last.texts.any { it.endsWith("Le Retour") })
        assertFalse(trip.last.texts.any { it.endsWith("Le Refuge") })
    }

    @Test
    fun aMagazinePageListsItsNumbers() {
        val trip = home("Les Coulisses du cinéma")

        assertTrue(page(trip) is MagazineFragment)
        assertTrue(listOf("Les cascadeurs", "Le bruitage", "Les décors").all { title -> trip.last.texts.any { it.endsWith(title) } })
    }

    @Test
    fun anEpisodeOpensItsPopupWhichPlaysIt() {
        // The second press opens an episode's popup from the magazine page.
        val trip = home("Les Coulisses du cinéma", "Numéro 2 - Le bruitage")
        assertTrue(page(trip) is MagazineFragment)
        assertTrue("Comment on fabrique le son d'un film." in trip.last.texts)

        // the popup's play button, before the page's
        val played = played(device.act(listOf("Lecture")))

        // The player receives the pressed episode's id.
        assertEquals("mag-coulisses-e2", played.getStringExtra(PlayContentDestination.EXTRA_EPISODE_ID))
    }

    @Test
    fun aFavouriteIsSavedAfterTheFirstTimePopup() {
        // The first favourite shows a popup offering never to show it again.
        val trip = home("Le Ciel rouge", "Favori")
        assertTrue(app.getString(fr.fenroren.ocs.commons.app.R.string.commons_never_show_again) in trip.last.texts)

        // OK dismisses the popup, then Mon espace shows the favourites section.
        val myOcs = device.act(listOf(app.getString(fr.fenroren.ocs.commons.app.R.string.commons_ok), "Mon espace"))
        val favourites = myOcs.last.activity.findViewById<View>(R.id.my_ocs_favourites_section)!!
        assertTrue("Le Ciel rouge" in texts(favourites))
    }

    @Test
    fun myOcsResumesAWatchedProgram() {
        device = device()
        signIn()
        createProfile("Alice", false)
        // A bookmark at 30 puts this film in the resume section.
        watched("film-nuit-des-phares", 30f)
        val trip = device.open(launcher(), listOf("skip_interstitial", "Mon espace"), 3000)
        assertTrue(page(trip) is MyOcsFragment)
        val resume = trip.last.activity.findViewById<View>(R.id.my_ocs_resume_section)!!
        assertTrue("La Nuit des phares" in texts(resume))

        // Pressing the resumed film opens the player on its detail link.
        val played = played(device.act(listOf("La Nuit des phares")))
        assertEquals("https://api.streaming.example/apps/v2/details/film-nuit-des-phares", played.getStringExtra(PlayContentDestination.EXTRA_DETAIL_LINK))
    }

    @Test
    fun myDownloadsShowsItsEmptyPageWhichLeadsBackHome() {
        // The downloads entry is pressed by its string resource inside Mon espace. With nothing
        // downloaded, the empty page shows.
        val trip = home("Mon espace", app.getString(R.string.downloads))
        assertTrue(page(trip) is MyDownloadsFragment)
        assertTrue(app.getString(R.string.empty_downloads_title) in trip.last.texts)

        // The empty page's discover button returns to the replay page.
        assertTrue(page(device.act(listOf(app.getString(R.string.screens_discover_programs)))) is ReplayFragment)
    }

    @Test
    fun aTypedSearchListsResultsAndOneOpensItsPage() {
        // Opens the search action, then types into the search field. Typing alone is expected to
        // list results.
        val trip = home("actionbar_search", "search_src_text=ciel")
        assertEquals(SearchActivity::class.java, trip.last.activity.javaClass)
        assertTrue("Le Ciel rouge" in trip.last.texts)

        val detail = device.act(listOf("Le Ciel rouge"))
        assertTrue(page(detail) is UnitaryFragment)
        assertTrue("Claire Morel" in detail.last.texts)
    }

    @Test
    fun aSearchThatFindsNothingSaysSo() {
        val trip = home("actionbar_search", "search_src_text=zzz")

        // A query with no match shows the empty-search text.
        assertTrue(app.getString(R.string.screens_search_empty) in trip.last.texts)
    }

    @Test
    fun theHboCornerOpensItsContents() {
        val trip = home("Univers séries")
        assertTrue(page(trip) is HboCornerFragment)
        assertTrue("Les nouveautés de l'univers" in trip.last.texts)

        assertTrue(page(device.act(listOf("La Nuit des phares"))) is UnitaryFragment)
    }

    @Test
    fun aBackendErrorLeadsToTheErrorPageWhoseRetryReopensThePage() {
        home()
        // Stopping the backend after reaching home makes the Direct page fail into the error
        // fragment.
        BackendStandIn.stop()
        val error = device.act(listOf("Direct"))
        assertTrue(page(error) is ErrorFragment)

        // The backend is restarted before the retry, so the retry loads the live page.
        BackendStandIn.start()
        val retried = device.act(listOf("retry_button"))
        assertTrue(page(retried) is LiveFragment)
        assertTrue(retried.last.texts.any { "Cinéma Un" in it })
    }

    @Test
    fun theAvatarOpensTheSignInSignedOut() {
        // Signed out, so no profile is created.
        val trip = home("actionbar_settings", signedIn = false)

        // Checks only that a sign-in intent was opened, answered or not.
        assertNotNull(opened(trip, SIGN_IN))
    }

    @Test
    fun aChildProfileIsAskedBeforeLeavingItsSpace() {
        // A child profile starts in ScreenChildActivity, and the settings press asks to confirm
        // leaving the child space.
        val trip = home("actionbar_settings", child = true)
        assertEquals(ScreenChildActivity::class.java, trip.last.activity.javaClass)
        assertTrue("Petit Renard" in trip.last.texts)
        assertTrue(app.getString(R.string.popup_child_to_adult_cancel) in trip.last.texts)

        // Confirming opens the profile edition intent.
        assertNotNull(opened(device.act(listOf(app.getString(R.string.popup_child_to_adult_confirm))), PROFILE_EDITION))
    }

    @Test
    fun aContentLinkWithAutoplayPlaysIt() {
        device = device()
        signIn()
        createProfile("Alice", false)
        // detaillink is percent-encoded in the link and expected decoded in the player's
        // EXTRA_DETAIL_LINK.
        val trip = device.open(link("contentDetail?detaillink=https%3A%2F%2Fapi.streaming.example%2Fapps%2Fv2%2Fdetails%2Ffilm-petit-renard&autoplay=true"), waitMillis = 3000)

        assertEquals("https://api.streaming.example/apps/v2/details/film-petit-renard", played(trip).getStringExtra(PlayContentDestination.EXTRA_DETAIL_LINK))
    }

    @Test
    fun aMagazineLinkToAnEpisodeWithAutoplayPlaysThatEpisode() {
        device = device()
        signIn()
        createProfile("Alice", false)
        // An episode id beside the magazine's link, with autoplay, plays that episode rather than
        // opening the magazine page.
        val trip = device.open(link("contentDetail?detaillink=https%3A%2F%2Fapi.streaming.example%2Fapps%2Fv2%2Fdetails%2Fmag-coulisses&episodeid=mag-coulisses-e3&autoplay=true"), waitMillis = 3000)

        assertEquals("mag-coulisses-e3", played(trip).getStringExtra(PlayContentDestination.EXTRA_EPISODE_ID))
    }

    /**
     * These are the action strings opened() compares with the intents' actions. They must match
     * the actions the app sets on the player, sign-in and edition intents.
     */
    companion object {
        private const val PLAYER = "fr.fenroren.ocs.player.open"
        private const val SIGN_IN = "fr.fenroren.ocs.sign.in.open"
        private const val PROFILE_EDITION = "fr.fenroren.ocs.profile.edition.ocs.open"
    }
}
