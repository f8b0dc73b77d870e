/*
 * Starts the app's Koin modules against a local JDK HttpServer and a test-mode Room database, then
 * drives the content page, live, bookmark and configuration repositories. Calls go through the
 * real repositories and converters. Each request's method and path choose the answer, and each
 * request is logged for later assertions. setUp stores the settings first, so later conversions
 * see the image prefix and the download bitrate. tearDown stops Koin, destroys the database and
 * stops the server in that order.
 */
package fr.fenroren.ocs.core.repositories

import com.sun.net.httpserver.HttpServer
import fr.fenroren.ocs.core.commons.di.commonsModule
import fr.fenroren.ocs.core.locale.OCSAndroidDatabase
import fr.fenroren.ocs.core.locale.di.localeModule
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.BannerInfoIcons
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.Quality
import fr.fenroren.ocs.core.remote.di.buildApiServices
import fr.fenroren.ocs.core.repositories.di.repositoryModule
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import fr.fenroren.ocs.core.repositories.repo.LiveRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Cache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.Date

/**
 * Repositories and converters as the Koin modules join them, against a local server. Calls run on
 * the IO dispatcher, as the view models make them (Room refuses blocking reads on the main thread).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RepositoryJobsTest {

    private lateinit var server: HttpServer
    private lateinit var koin: Koin
    private lateinit var baseUrl: String
    /**
     * answers is keyed "METHOD path". requests logs each call as its key, its raw path and its
     * body, and tests inspect the last entry.
     */
    private val answers = mutableMapOf<String, String>()
    private val requests = mutableListOf<String>()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val sent = exchange.requestBody.reader().readText()
            val key = exchange.requestMethod + " " + exchange.requestURI.path
            // rawPath keeps the percent escapes, so a content id "srv 1" shows up as srv%201 in
            // the log.
            requests += key + " " + exchange.requestURI.rawPath + " " + sent
            // A PUT gets its own body back, as the bookmark endpoint does
            val bytes = (if (exchange.requestMethod == "PUT") sent else answers[key] ?: "").toByteArray()
            // A path without a registered answer still gets 200 with an empty body.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        baseUrl = "http://localhost:${server.address.port}/"
        val app = RuntimeEnvironment.getApplication()
        // A dynamic proxy stands in for DeviceManager: every call on it returns 1, whatever method
        // is called.
        val deviceManager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DeviceManager::class.java)) { _, _, _ -> 1 }
        // Set before Koin starts, so the database the locale module builds uses test mode.
        OCSAndroidDatabase.TEST_MODE = true
        koin = startKoin {
            androidContext(app)
            // The app's modules plus one that points ApiServices at the local server and builds
            // RequestHelper on the proxy. It is a factory, so each get builds a new client against
            // the same base URL.
            modules(commonsModule, localeModule, repositoryModule, module {
                factory { buildApiServices(baseUrl, Cache(File(app.cacheDir, "http"), 1024 * 1024), get()) }
                single { RequestHelper(deviceManager as DeviceManager) }
            })
        }.koin
        // The settings store the image prefix under the "staticsprefix" api link, which later
        // tests see in front of relative image paths. They also store a single download bitrate of
        // 1000 bytes per second, which estimatedBytes uses.
        answers["GET /apps/v2/settings"] = """{"Youbora":true,"liverefresh":60,
            "apilinks":[{"label":"images","key":"staticsprefix","url":"https://img.example"}],
            "downloadbitrates":[{"label":"Moyenne","key":"medium","bitrate":8000,"bytespersec":1000}]}"""
        // Runs on IO because the repository writes to Room, and it runs before each test so the
        // configuration is always stored.
        runBlocking(Dispatchers.IO) { koin.get<ConfigurationRepository>().fetchAndStoreConfiguration(Platforms.ANDROID_PHONE, "1") }
    }

    @After
    fun tearDown() {
        stopKoin()
        OCSAndroidDatabase.closeAndDestroy()
        server.stop(0)
    }

    /**
     * Registers the answer, then fetches by full URL. drop(1) removes the leading slash because
     * baseUrl already ends with one, so "/apps/v2/details/film1" becomes baseUrl +
     * "apps/v2/details/film1".
     */
    private suspend fun page(path: String, json: String): ContentPage {
        answers["GET $path"] = json
        val output = koin.get<ContentPageRepository>().fetchContentPage(baseUrl + path.drop(1), Platforms.ANDROID_PHONE, "1")
        return output.result()
    }

    private fun <T> Output<T>.result(): T {
        // On failure, the Output's toString becomes the assertion message, which shows the error
        // code and body.
        assertTrue(toString(), this is Output.Success)
        return (this as Output.Success).result
    }

    @Test
    fun contentPagesAreConverted() = runBlocking(Dispatchers.IO) {
        val bookmarks = koin.get<BookmarksRepository>()
        // Bookmarks stored before the pages load: a PLAYER position of 42 and a FAVOURITE for
        // film1, and a PLAYER position of 10 at Date(7) for ep1. The conversion below reads them.
        bookmarks.setLocaleBookmark(Bookmark("film1", Bookmark.CreatorType.PLAYER, 42f, Date(5), false))
        bookmarks.setLocaleBookmark(Bookmark("film1", Bookmark.CreatorType.FAVOURITE, 0f, Date(5), false))
        bookmarks.setLocaleBookmark(Bookmark("ep1", Bookmark.CreatorType.PLAYER, 10f, Date(7), false))

        val unitary = page("/apps/v2/details/film1", """{"template":"detail","categoryID":1,"contents":{
            "id":"film1","title":[{"type":"text","value":"Le film"}],
            "availability":[{"type":"picto","value":"new"},{"type":"text","value":"Jusqu'au 1er mai","color":"#ff0000"}],
            "bannerinfo":[{"value":"VOST"},{"value":"csa12"},{"value":"HD"},{"value":"1h30"},{"value":"inedit"}],
            "description":[["ignored"],["France","Une réalisatrice","2020","Drame","Un acteur"]],
            "imageurl":"/film1.jpg","isdownloadable":true,"playinfoid":{"hd":"cid-hd"},"zonesinfo":{"duration":5400},
            "acontents":[{"type":"teasers","description":[{"type":"picto"},{"type":"text","value":"Bandes-annonces"}],
                          "contents":{"id":"t1","detaillink":"/apps/v2/details/t1"}},
                         {"type":"preroll","contents":[{"imageurl":"/pre.jpg"}]}]}}""") as ContentPage.UnitaryPage
        assertEquals(ContentCategory.MOVIE, unitary.contentCategory)
        with(unitary.content) {
            // The banner values are split into language, csa and duration text, and "HD" and
            // "inedit" become the quality and an icon instead. The country and the casting are the
            // first and last entries of the second description array, and the first array is
            // ignored.
            assertEquals(listOf("Le film", "Jusqu'au 1er mai", "#ff0000", "VOST", "csa12", "1h30", "France", "Un acteur"),
                listOf(title, availabilityString, availabilityColor, language, csa, durationText, country, casting))
            assertEquals(Quality.HD, quality)
            assertEquals(listOf(BannerInfoIcons.INEDIT), bannerInfoIcons)
            // A relative image path gets the staticsprefix from the settings in front of it.
            assertEquals("https://img.example/film1.jpg", imageUrl)
            // A relative detail link gets a different base from the one images get.
            assertEquals("https://api.streaming.example/apps/v2/details/t1", trailerDetailLink)
            // The picto entry has no value, and the joined description keeps a space before the
            // text.
            assertEquals(" Bandes-annonces", additionalContentSets.first().description)
            assertEquals("https://img.example/pre.jpg", prerollImageUrl)
            // Estimated size is duration times bytes per second: 5400 s × 1000 B/s = 5,400,000
            // bytes.
            assertEquals(5400L * 1000, estimatedBytes)
            // Taken from the PLAYER bookmark stored above, and favourite from the FAVOURITE
            // bookmark.
            assertEquals(42f, position)
            assertTrue(favourite && canBeDownloaded())
        }

        val series = page("/apps/v2/details/serie1", """{"template":"detail","categoryID":3,"contents":{
            "id":"serie1","title":[{"value":"La série"}],"selectid":"ep1",
            "acontents":[{"type":"teasers","contents":[{"detaillink":"https://other.example/t2"}]}],
            "seasons":[{"id":"s1","number":1,"menutitle":[{"value":"Saison 1"}],"episodes":[{"id":"ep1",
                "title":[{"value":"Episode 1"}],"number":1,"playinfoid":{"sd":"c1"},"zonesinfo":{"duration":100},
                "acontents":[{"type":"preroll","contents":{"fullscreenimageurl":"/fs.jpg","imageurl":"/small.jpg"}}]}]}]}}""")
            as ContentPage.SeriesPage
        assertEquals(ContentCategory.SERIES, series.contentCategory)
        // An absolute detail link is kept as it is, with no base added.
        assertEquals("https://other.example/t2", series.content.trailerDetailLink)
        val season = series.content.seasonsList.single()
        assertEquals(listOf("s1", "Saison 1", "teasers"), listOf(season.seasonId, season.menuTitle, season.additionalContentSets.single().type))
        with(season.episodesList.single()) {
            // The preroll uses fullscreenimageurl rather than imageurl when both are present.
            assertEquals(listOf("ep1", "Episode 1", "https://img.example/fs.jpg"), listOf(episodeId, title, prerollImageUrl))
            // 100 s × 1000 B/s = 100,000 bytes.
            assertEquals(100L * 1000, estimatedBytes)
            assertEquals(10f, position)
            assertEquals(Date(7), bookmarkCreationDate)
        }
        // True here, where the only episode has a player bookmark at position 10.
        assertTrue(series.content.hasWatchedEpisode())

        val magazine = page("/apps/v2/details/mag1", """{"template":"detail","categoryID":7,"contents":{
            "id":"mag1","title":[{"value":"Le magazine"}],"pitch":"Chaque semaine",
            "episodes":[{"id":"m1","title":[{"value":"Numéro 1"}],"playinfoid":{"uhd":"c4k"}}]}}""") as ContentPage.MagazinePage
        assertEquals(ContentCategory.MAGAZINE, magazine.contentCategory)
        assertEquals(listOf("Le magazine", "Chaque semaine"), listOf(magazine.content.title, magazine.content.pitch))
        // Only a uhd id is given, so cidBestQuality is that id.
        assertEquals(listOf("m1", "Numéro 1", "c4k"), magazine.content.episodesList.map { it.episodeId } +
            magazine.content.episodesList.map { it.title } + magazine.content.episodesList.map { it.playInfoId.cidBestQuality })
    }

    @Test
    fun livePageIsConverted() = runBlocking(Dispatchers.IO) {
        // The start time has a +01:00 offset and the end time is in UTC.
        answers["GET /apps/v2/rubriques/live"] = """{"contents":[{"title":[{"value":"Le journal"}],"isliveplayable":true,
            "bannerinfo":[{"value":"VF"},{"value":"csa10"}],"description":[[],["France"]],"imageurl":"/live.jpg",
            "id":"l1","detaillink":"/apps/v2/details/l1","startdatetime":"2024-01-01T20:00:00+01:00",
            "enddatetime":"2024-01-01T21:00:00Z","playinfo":{"cid":"live-cid"},"channelimageurl":"/ch.png","key":"chan1"}]}"""
        val output = koin.get<LiveRepository>().fetchLivePage(Platforms.ANDROID_TV, "1", baseUrl + "apps/v2/rubriques/live")
        with(output.result().contents.single()) {
            assertEquals(listOf("Le journal", "VF", "csa10", "France", "live-cid", "chan1"),
                listOf(title, language, csa, country, playinfo.cid, key))
            // 20:00 at +01:00 is 19:00 UTC, two hours before the 21:00 UTC end, so the two epoch
            // values differ by 7,200,000 ms.
            assertEquals(listOf(1704135600000L, 1704142800000L), listOf(startdatetime, enddatetime))
            assertEquals(listOf("https://img.example/live.jpg", "https://img.example/ch.png", "https://api.streaming.example/apps/v2/details/l1"),
                listOf(imageurl, channelimageurl, detaillink))
            assertTrue(isliveplayable)
        }
        assertTrue(requests.last().contains("/apps/v2/rubriques/live"))
    }

    @Test
    fun bookmarksAreSynced() = runBlocking(Dispatchers.IO) {
        // The selected profile is stored before any bookmark call.
        koin.get<UserRepository>().setLocaleSelectedProfileId("p1")
        val bookmarks = koin.get<BookmarksRepository>()
        // The last argument true marks the bookmark as unsynced, so getLocaleUnsyncBookmarks
        // returns it.
        bookmarks.setLocaleBookmark(Bookmark("film1", Bookmark.CreatorType.PLAYER, 42f, Date(5), true))

        // The server echoes the PUT body. The returned bookmarks are no longer marked unsynced,
        // and the local unsynced list becomes empty.
        val pushed = bookmarks.putAndSetBookmarks(Platforms.ANDROID_PHONE, "1", bookmarks.getLocaleUnsyncBookmarks())
        assertTrue(requests.last(), requests.last().startsWith("PUT /apps/v2/users/bookmarks") && requests.last().contains("\"film1\""))
        assertEquals(listOf("film1" to false), pushed.result().map { it.contentId to it.isLocale })
        assertEquals(emptyList<Bookmark>(), bookmarks.getLocaleUnsyncBookmarks())

        // A portal bookmark from the server; the next assertions show it counts as a favourite
        // once stored.
        answers["GET /apps/v2/users/bookmarks"] = """[{"id":"srv 1","creator":"portal","position":0}]"""
        val fetched = bookmarks.fetchAndStoreBookmarks(Platforms.ANDROID_PHONE, "1").result()
        assertEquals(listOf("srv 1"), fetched.map { it.contentId })
        assertTrue(bookmarks.isFavourite("srv 1"))

        // Deleting puts the id in the path with its space percent-encoded, and the local favourite
        // is removed too.
        val deleted = bookmarks.deleteBookmark(Platforms.ANDROID_PHONE, "1", fetched.single())
        deleted.result()
        assertTrue(requests.last(), requests.last().contains(" /apps/v2/users/bookmarks/srv%201 "))
        assertTrue(!bookmarks.isFavourite("srv 1"))
    }
}
