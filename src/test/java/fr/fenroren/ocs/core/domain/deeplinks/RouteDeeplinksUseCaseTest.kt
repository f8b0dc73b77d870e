/*
 * Runs RouteDeeplinksUseCase, which picks the first destination at start, on Fake users, profiles
 * and interstitials and a real DeepLinkRepositoryImpl. Each test builds its fakes through the
 * users, profiles and interstitials functions, and route wires them into a fresh helper, default
 * destination and use case. Stored links are written by the store use cases and read back, so the
 * store-then-route path is checked end to end. A single contentPages fake answers every fetch with
 * one ContentsList and records the calls.
 */
package fr.fenroren.ocs.core.domain.deeplinks

import android.app.Application
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.Fake
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.fake
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepositoryImpl
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Start routing: stored deep links (play request, interstitial), child profiles, interstitials. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouteDeeplinksUseCaseTest {
    private val logger = Logger()
    private val phone = Platforms.ANDROID_PHONE
    private val listLink = "https://api.streaming.example/apps/v2/contents/list1?selectid=4"
    /**
     * JUnit creates a new test instance for each test, so the recorded calls start empty in every
     * test.
     */
    private val contentPages = fake<ContentPageRepository>(
        "fetchContentPage" to Output.Success(ContentPage.ContentsList(listLink, "List", 0, listOf(), listOf(), listOf()))
    )
    /**
     * Its link is listLink, so following the interstitial fetches that list page.
     */
    private val promo = Interstitial("promo1", "img", "portrait", 5, "Go", listLink, true)

    /**
     * signedIn only switches the i value; the provider, user and profile ids are fixed.
     */
    private fun users(signedIn: Boolean) = fake<UserRepository>(
        "getLocaleI" to if (signedIn) "i1" else "", "getLocaleProviderId" to "provider1",
        "getLocaleUserId" to "user1", "getLocaleExternalSubscription" to false, "getLocaleSelectedProfileId" to "p1"
    )

    /**
     * null makes getLocaleProfile answer an error output. true or false gives profile p1 with that
     * child flag.
     */
    private fun profiles(isChild: Boolean?) = fake<ProfilesRepository>(
        "getLocaleProfile" to if (isChild == null) Output.Error(-102, "", null)
        else Output.Success(Profile("p1", "Name", "1", isChild, DownloadBitrateKeys.MEDIUM, false, false, "", false, "", ""))
    )

    /**
     * Every fetch returns the single promo interstitial. consumedId is the id the repository
     * reports as already consumed.
     */
    private fun interstitials(consumedId: String) = fake<InterstitialRepository>(
        "fetchInterstitial" to Output.Success(listOf(promo)), "getLocaleConsumedInterstitialId" to consumedId
    )

    /**
     * The helper and default destination are rebuilt on each call but share the given fakes, so
     * both read the same user and profile.
     */
    private fun helper(users: Fake<UserRepository>, profiles: Fake<ProfilesRepository>) =
        DeeplinkHelper(defaultDestination(users, profiles), FetchContentDestinationUseCase(contentPages.instance, defaultDestination(users, profiles), logger))

    private fun defaultDestination(users: Fake<UserRepository>, profiles: Fake<ProfilesRepository>) = GetDefaultDestinationUseCase(
        GetAuthStatusUseCase(users.instance, logger),
        GetSelectedProfileUseCase(GetSelectedProfileIdUseCase(users.instance, logger), profiles.instance, logger)
    )

    /**
     * The stored link comes in as an Output, so a failed read can be routed too.
     */
    private fun route(deepLink: Output<android.net.Uri>, users: Fake<UserRepository>, profiles: Fake<ProfilesRepository>,
                      interstitials: Fake<InterstitialRepository> = interstitials("")) = runBlocking {
        RouteDeeplinksUseCase(
            GetAuthStatusUseCase(users.instance, logger), users.instance, profiles.instance, interstitials.instance,
            helper(users, profiles), defaultDestination(users, profiles), logger
        ).execute(deepLink, phone, "2.4.6")
    }

    @Test
    fun `a play request stored before sign-in is routed back to the player`() = runBlocking {
        val users = users(signedIn = true)
        val profiles = profiles(isChild = false)
        val deepLinks = DeepLinkRepositoryImpl(logger)
        val request = Destination.PlayContentDestination.PlayerDestination(listLink, "ep 2", "", true)
        // The request is stored as a link built by the helper, then read back through
        // GetDeepLinkUseCase and routed.
        StoreDeeplinkPlayerUseCase(deepLinks, helper(users, profiles), logger).execute(request)

        val destination = route(GetDeepLinkUseCase(deepLinks, logger).execute(), users, profiles)

        // Link, episode id, live key and trailer flag all come back unchanged after the round
        // trip.
        destination as Destination.PlayContentDestination.PlayerDestination
        assertEquals(listOf(listLink, "ep 2", "", true),
            listOf(destination.detailLink, destination.episodeId, destination.liveKey, destination.isTrailer))
    }

    @Test
    fun `a followed interstitial opens the page of its content`() = runBlocking {
        val users = users(signedIn = true)
        val profiles = profiles(isChild = false)
        val deepLinks = DeepLinkRepositoryImpl(logger)
        StoreDeepLinkInterstitialUseCase(deepLinks, helper(users, profiles), logger).execute(promo)

        // Here the link is read straight from the repository rather than through
        // GetDeepLinkUseCase.
        val extra = (route(deepLinks.getDeepLink(), users, profiles) as HomePageDestination).toExtra()

        // The interstitial leads to the LIST page with its link. The single fetch receives the
        // link, the platform and the version.
        assertEquals(HomePageDestination.RedirectionPage.LIST.value, extra.getString(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
        assertEquals(listLink, extra.getString(HomePageDestination.EXTRA_DETAIL_LINK))
        assertEquals(listOf(listLink, phone, "2.4.6"), contentPages.calls.single().second)
    }

    @Test
    fun `a child profile is sent to the child home and a missing profile to the error page`() {
        // One link is built from the promo and routed under two different profiles.
        val link = Output.Success(helper(users(true), profiles(false)).createDeeplinkUri(promo))

        // A child profile goes to the child replay home without any content fetch.
        val child = route(link, users(signedIn = true), profiles(isChild = true)) as HomePageDestination
        assertTrue(child.isChild)
        assertEquals(HomePageDestination.RedirectionPage.REPLAY, child.redirectionPage)
        assertTrue(contentPages.calls.isEmpty())

        // A profile that cannot be read ends routing on the error destination.
        assertTrue(route(link, users(signedIn = true), profiles(isChild = null)) is Destination.ErrorDestination)
    }

    @Test
    fun `without deep link an interstitial is shown until consumed, then the default home`() = runBlocking {
        // Routing gets an error output instead of a stored link.
        val noLink = Output.Error(-504, "no deeplink stored", null)
        val users = users(signedIn = true)
        val profiles = profiles(isChild = false)
        val firstStart = interstitials(consumedId = "")

        // Nothing is reported as consumed yet, so the fetched promo is shown.
        val shown = route(noLink, users, profiles, firstStart) as Destination.InterstitialDestination
        assertEquals("promo1", shown.interstitial.id)

        // Consuming stores the interstitial's id, which shows up as the fake's last recorded call.
        ConsumeInterstitialUseCase(GetAuthStatusUseCase(users.instance, logger), firstStart.instance, logger)
            .execute(phone, shown.interstitial.id)
        assertEquals("setConsumedInterstitialId" to listOf<Any?>("promo1"), firstStart.calls.last())

        // Once promo1 is reported as consumed, routing falls back to the non-child replay home.
        val next = route(noLink, users, profiles, interstitials(consumedId = "promo1")) as HomePageDestination
        assertEquals(HomePageDestination.RedirectionPage.REPLAY, next.redirectionPage)
        assertTrue(!next.isChild)
    }
}
