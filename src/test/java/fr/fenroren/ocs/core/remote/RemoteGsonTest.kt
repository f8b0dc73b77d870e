/*
 * Starts a local JDK HttpServer that answers each path with a JSON body set by the test, and
 * builds ApiServices through the app's buildApiServices. The Retrofit client and Gson adapters
 * under test are therefore the ones the app uses. One test checks how the flat message object
 * becomes a list of messages. The other checks which ContentPageDto subtype each page shape
 * produces.
 */
package fr.fenroren.ocs.core.remote

import com.sun.net.httpserver.HttpServer
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.remote.di.buildApiServices
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import kotlinx.coroutines.runBlocking
import okhttp3.Cache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

/** The app's Retrofit client and Gson set-up against a local server answering backend-shaped JSON. */
@RunWith(RobolectricTestRunner::class)
class RemoteGsonTest {

    private lateinit var server: HttpServer
    private lateinit var api: ApiServices
    private val bodies = mutableMapOf<String, String>()

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which is read back when building the base
        // URL.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = (bodies[exchange.requestURI.path] ?: "{}").toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // A real OkHttp cache of 1 MiB in the temporary directory, because buildApiServices takes
        // one.
        val cache = Cache(File(System.getProperty("java.io.tmpdir"), "remote-gson-test"), 1024 * 1024)
        api = buildApiServices("http://localhost:${server.address.port}/", cache, Logger())
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun messagesFlatObjectBecomesOneMessagePerKey() = runBlocking {
        // A single flat object of key to text rather than an array: each property becomes one
        // message, in the order of the properties.
        bodies["/apps/v2/messages"] = """{"app_hss_error":"Erreur de lecture","zuora_err_default":"Paiement refusé"}"""

        val messages = api.fetchMessages("ua", "pid").body()!!.listMessage

        assertEquals(listOf("app_hss_error" to "Erreur de lecture", "zuora_err_default" to "Paiement refusé"),
            messages.map { it.code to it.message })
    }

    @Test
    fun contentPageTypeFollowsTemplateAndContentsShape() = runBlocking {
        // The pages differ in template, categoryID and the shape of their contents, and each
        // response maps to its own subtype.
        bodies["/list"] = """{"template":"list","title":"Films","total":2,"contents":[{"id":"a"},{"id":"b"}]}"""
        bodies["/series"] = """{"template":"detail","categoryID":3,"contents":{"id":"s1","seasons":[{"id":"se1"}],
            "acontents":[{"type":"teasers","contents":{"id":"t1"}},{"type":"extras","contents":[{"id":"x1"},{"id":"x2"}]}]}}"""
        bodies["/magazine"] = """{"template":"detail","categoryID":2,"contents":{"id":"m1","episodes":[{"id":"e1"}]}}"""
        bodies["/film"] = """{"template":"detail","categoryID":1,"contents":{"id":"f1","playinfoid":{"hd":"cid-hd"}}}"""
        // This detail page has no contents at all.
        bodies["/broken"] = """{"template":"detail","categoryID":1}"""

        // The path is relative to the base URL, which ends with a slash.
        val list = api.fetchContentPage("list", "ua", "pid").body() as ContentPageDto.ContentsListDto
        assertEquals(listOf("a", "b"), list.contents!!.map { it.id })

        val series = api.fetchContentPage("series", "ua", "pid").body() as ContentPageDto.SeriesPageDto
        assertEquals("se1", series.content!!.seasons!!.single().id)
        // "contents" of an additional content set is a single object or an array
        assertEquals(listOf(listOf("t1"), listOf("x1", "x2")),
            series.content!!.additionalContentSets!!.map { set -> set.contentsList!!.map { it.id } })

        assertTrue(api.fetchContentPage("magazine", "ua", "pid").body() is ContentPageDto.MagazinePageDto)
        val film = api.fetchContentPage("film", "ua", "pid").body() as ContentPageDto.UnitaryPageDto
        assertEquals("cid-hd", film.content!!.playInfoId!!.hd)
        // assertSame: the unknown page is one shared object, not a new instance for each response.
        assertSame(ContentPageDto.UnknownPageDto, api.fetchContentPage("broken", "ua", "pid").body())
    }
}
