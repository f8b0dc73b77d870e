/*
 * Runs a small AbstractNetworkTask subclass against a local JDK HttpServer and checks the Output
 * it returns. The outcomes are a converted success with headers, an HTTP error, an empty body, an
 * unreachable server, and the local-store path. The status and body fields are read on each
 * request, so a test changes the answer between calls. ApiServices is built with plain Retrofit
 * and Gson.
 */
package fr.fenroren.ocs.core.repositories

import com.sun.net.httpserver.HttpServer
import fr.fenroren.ocs.core.remote.dto.interstitials.InterstitialDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetSocketAddress

/** The outcomes of a network task against a local server (Robolectric: the coroutines library looks up android.os.Build). */
@RunWith(RobolectricTestRunner::class)
class AbstractNetworkTaskTest {

    private lateinit var server: HttpServer
    private lateinit var api: ApiServices
    /**
     * Read by the handler on each request, so assignments in a test apply to the next call.
     */
    private var status = 200
    private var body = ""

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // A marker header, so a test can check that Output.Success carries the response
            // headers.
            exchange.responseHeaders.add("X-Answer", "yes")
            // For the JDK server, a length of -1 means no body and 0 would mean a chunked body, so
            // an empty body is sent as -1.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        api = Retrofit.Builder().baseUrl("http://localhost:${server.address.port}/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiServices::class.java)
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * fromLocale chooses the local-store path, and local supplies what loadFromLocale returns. The
     * ids of the fetched list are joined into the result, and saved records what the task stored.
     */
    private inner class Task(
        private val fromLocale: Boolean,
        private val local: () -> String? = { null }
    ) : AbstractNetworkTask<List<InterstitialDto>, String>() {
        var saved: List<InterstitialDto>? = null
        override suspend fun createCallAsync() = api.fetchInterstitials(userAgent, "platform")
        override suspend fun transformResponse(response: List<InterstitialDto>) = response.joinToString { it.id.orEmpty() }
        override suspend fun saveApiResults(item: List<InterstitialDto>) { saved = item }
        override suspend fun loadFromLocale() = local()
        override fun shouldLoadFromLocale() = fromLocale
    }

    /**
     * Casts to Output.Error, so a successful output fails here with a ClassCastException.
     */
    private fun errorCode(output: Output<String>) = (output as Output.Error).errorCode

    @Test
    fun networkOutcomes() = runBlocking {
        body = """[{"id":"a"},{"id":"b"}]"""
        val task = Task(fromLocale = false)
        val success = task.execute() as Output.Success
        // joinToString joins with its default ", " separator, so the ids a and b give "a, b".
        assertEquals("a, b", success.result)
        assertEquals("yes", success.headers?.get("X-Answer"))
        assertEquals(2, task.saved?.size)

        status = 404
        body = """{"error":7}"""
        // A 404 yields Output.Error with the status, the raw body unchanged and null as the third
        // field.
        assertEquals(Output.Error(404, """{"error":7}""", null), Task(fromLocale = false).execute())

        status = 204
        body = ""
        // A 204 with no body gives error code -101.
        assertEquals(-101, errorCode(Task(fromLocale = false).execute()))

        // With the server stopped, the connection fails and the task reports -100.
        server.stop(0)
        assertEquals(-100, errorCode(Task(fromLocale = false).execute()))
    }

    @Test
    fun localeOutcomes() = runBlocking {
        body = """[{"id":"a"}]"""
        lateinit var task: Task
        // The task is lateinit so its own lambda can read task.saved. Getting "stored a" shows
        // that the call and saveApiResults ran before loadFromLocale.
        task = Task(fromLocale = true) { "stored " + task.saved?.single()?.id }
        assertEquals("stored a", (task.execute() as Output.Success).result)
        // A null from the local store gives -102, and an exception thrown by it gives -103.
        assertEquals(-102, errorCode(Task(fromLocale = true) { null }.execute()))
        assertEquals(-103, errorCode(Task(fromLocale = true) { throw IllegalStateException("disk full") }.execute()))
    }
}
