/*
 * Parses links with a DeeplinkHelper built on Fake repositories and reads the extras of the
 * HomePageDestination each link produces. The user and profile fakes feed
 * GetDefaultDestinationUseCase, and the tests show that this default opens the replay page. The
 * content page fake answers every fetch with a 404 error and records the call, so a content link
 * falls back to that default while the fetched link can still be checked.
 */
package fr.fenroren.ocs.core.domain.deeplinks

import android.app.Application
import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.fake
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Deep links that are not created by the app itself: live channel, TV guide, unknown target. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeeplinkHelperTest {
    private val logger = Logger()
    /**
     * Keys must match the UserRepository method names exactly; any method left out returns null
     * from the fake.
     */
    private val users = fake<UserRepository>(
        "getLocaleI" to "", "getLocaleProviderId" to "", "getLocaleUserId" to "",
        "getLocaleExternalSubscription" to false, "getLocaleSelectedProfileId" to ""
    )
    private val defaultDestination = GetDefaultDestinationUseCase(
        GetAuthStatusUseCase(users.instance, logger),
        GetSelectedProfileUseCase(GetSelectedProfileIdUseCase(users.instance, logger), fake<ProfilesRepository>().instance, logger)
    )
    private val contentPages = fake<ContentPageRepository>("fetchContentPage" to Output.Error(404, "", null))
    private val helper = DeeplinkHelper(defaultDestination, FetchContentDestinationUseCase(contentPages.instance, defaultDestination, logger))

    /**
     * Uses the helper's own SCHEME with target as the authority, and appends each pair as a query
     * parameter.
     */
    private fun link(target: String, vararg params: Pair<String, String>): Uri = Uri.Builder()
        .scheme(DeeplinkHelper.SCHEME).authority(target)
        .apply { params.forEach { appendQueryParameter(it.first, it.second) } }.build()

    /**
     * The cast fails the test if the link does not lead to a HomePageDestination.
     */
    private fun page(uri: Uri) =
        runBlocking { helper.parse(uri, Platforms.ANDROID_PHONE, "2.4.6") as HomePageDestination }.toExtra()

    @Test
    fun `a live link opens the live page with the channel to start`() {
        // The livekey value, space included, becomes the channel to autoplay on the live page.
        val extra = page(link("live", "livekey" to "channel 1"))

        assertEquals("live", extra.getString(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
        assertEquals("channel 1", extra.getString(HomePageDestination.EXTRA_LIVE_KEY_AUTOPLAY))
    }

    @Test
    fun `unknown targets and contents that cannot be fetched open the default home`() {
        // An authority the helper does not handle leads to the default home.
        assertEquals("replay", page(link("elsewhere")).getString(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))

        // The detail link is passed unchanged as the first argument of the only fetch, and the 404
        // answer then leads to replay.
        val extra = page(link("contentDetail", "detaillink" to "https://api.streaming.example/apps/v2/contents/x"))
        assertEquals("replay", extra.getString(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
        assertEquals("https://api.streaming.example/apps/v2/contents/x", contentPages.calls.single().second[0])
    }

    @Test
    fun `a TV guide link gives the content API URL of the current environment`() = runBlocking {
        // The result keeps the detail link's path and query but takes its scheme and host from the
        // stored API base URL.
        val baseUrls = fake<BaseUrlsRepository>("getLocaleApiBaseUrl" to "https://api-int.streaming.example")
        val uri = link("contentDetail", "detaillink" to "https://api.streaming.example/apps/v2/contents/x?selectid=3")

        assertEquals(
            "https://api-int.streaming.example/apps/v2/contents/x?selectid=3",
            GetApiUrlFromUriUseCase(baseUrls.instance, helper).execute(uri)
        )
    }
}
