/*
 * Runs ApiPlayUseCase against an in-process HTTP server that records each request and answers by
 * path, Authorization header and query. setUp starts the server and points an OcsAppProvider at
 * it. It wires RequestHelper, AccessTokenRequest, PlayUrlsRequest and ApiPlayUseCase around one
 * AccessTokenHolder and one ServicesFactory, so a token renewed by one request is seen by the
 * next. Calls are awaited on an IO coroutine while the test thread idles the main looper. The
 * tests check the call sequence, headers and query values, the renewal of an expired token, and
 * the error returned for a device replacement.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import android.content.Context
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DeliveryType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.ApiPlayErrorDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.AccessTokenRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.PlayUrlsRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.ServicesFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases.PlayUrlsUseCaseFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.AccessTokenHolder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ApiPlayUseCase
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.Cache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.Collections

/**
 * API Play against a small HTTP server on this machine, through the same object graph that
 * OcsPlayerDependenciesHolderSingleton builds.
 */
@RunWith(RobolectricTestRunner::class)
class PlayUrlsRequestTest {

    /**
     * One recorded request: its path, its raw and still-encoded query, and the Authorization,
     * User-Agent and X-Platform-ID headers, each null when absent.
     */
    private class Call(val path: String, val query: String, val authorization: String?, val userAgent: String?, val platformId: String?)

    /**
     * Synchronized because the server appends from its handler thread while the test reads.
     */
    private val calls = Collections.synchronizedList(mutableListOf<Call>())
    private lateinit var server: HttpServer
    /**
     * Shared by both requests, and released before the wiring and again in tearDown.
     */
    private val servicesFactory = ServicesFactory()
    /**
     * Holds the current access token; the tests seed it, and a renewal replaces it.
     */
    private val accessTokenHolder = AccessTokenHolder()
    private lateinit var apiPlayUseCase: ApiPlayUseCase

    /**
     * Its values show up in the query: a Widevine level of 64, plus a UUID and a ROM id holding a
     * space, an ampersand and a slash, so that their encoding can be checked.
     */
    private val deviceManager = object : DeviceManager {
        override fun getWidevineLevel() = 64
        override val isForcedFallbackToL3 = false
        override fun forceL3Fallback() = Unit
        override fun getTotalRamMemory() = 0L
        override fun isTablet() = false
        override fun isH265Supported() = false
        override fun getDeviceUUID() = "uuid a&b"
        // Appends the suffix, which is the empty string from provideDeviceRomIdSuffix, so the ROM
        // id stays rom/1.
        override fun getRomId(suffix: String?) = "rom/1" + (suffix ?: "")
        override fun checkDevice(appDataProvider: AppDataProvider, playerErrorListener: PlayerErrorListener?) = true
        override fun release() = Unit
    }

    private val appData = object : AppDataProvider {
        override fun provideAppVersionName() = "1.0"
        override fun provideIsTv() = false
        override fun providePreferredAudioLanguage(content: PlayerContent) = "fra"
        override fun providePreferredTextLanguage(content: PlayerContent) = "fra"
        override fun provideProfileId() = "p1"
        override fun provideProviderId(): String? = null
        override fun provideSettingsYouboraEnabled() = false
    }

    private lateinit var ocsApp: OcsAppProvider

    @Before
    fun setUp() {
        // Port 0 takes any free port, and a new server per test keeps each test's calls apart.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Branch order matters. The token path is answered before the Authorization check, so
        // renewal succeeds whatever header it carries. A stale token then wins over the
        // replacement query, and anything else gets playable URLs.
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            val auth = exchange.requestHeaders.getFirst("Authorization")
            calls += Call(uri.path, uri.rawQuery ?: "", auth,
                exchange.requestHeaders.getFirst("User-Agent"), exchange.requestHeaders.getFirst("X-Platform-ID"))
            val (code, body) = when {
                uri.path == "/core/v1/accesstoken" -> 200 to """{"accesstoken":"fresh"}"""
                auth == "accesstoken stale" -> 403 to """{"error":{"code":"ERROR_ACCESS_TOKEN_EXPIRED","message":"expired"}}"""
                (uri.rawQuery ?: "").contains("device_to_replace_id") ->
                    403 to """{"error":{"code":"ERROR_SHOULD_REPLACE","devices":[{"name":"TV","date":"2021-01-01","device_id":"d1"}]}}"""
                else -> 200 to """{"url":"http://localhost/v.mpd","laurl":"http://localhost/lic","manifestType":"streaming"}"""
            }
            // The content length is set to the byte count, not the character count.
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val context: Context = RuntimeEnvironment.getApplication()
        // Retrofit base URLs must end with a slash.
        val baseUrl = "http://localhost:${server.address.port}/"
        ocsApp = object : OcsAppProvider {
            override fun provideActivityContext() = context
            override fun provideApiServiceBaseUrl() = baseUrl
            override fun provideOkHttpCache(): Cache? = null
            // The bearer token B, which the access-token request sends.
            override fun provideBearerToken(): String? = "B"
            override fun provideDeviceRomIdSuffix(): String? = ""
            override fun provideLiveMaxInactivitySeconds() = 0
            override fun provideUserId(): String? = "u1"
            override fun provideDownloadQuality(): DownloadQuality = DownloadQuality.HighBitrateQuality()
        }
        // Same wiring as OcsPlayerDependenciesHolderSingleton
        servicesFactory.release()
        // One RequestHelper feeds both the access-token request and the play-URL use case factory.
        val requestHelper = RequestHelper(deviceManager)
        val accessTokenRequest = AccessTokenRequest(accessTokenHolder, servicesFactory, requestHelper)
        val playUrlsRequest = PlayUrlsRequest(
            ApiPlayErrorDtoParser(), accessTokenHolder, accessTokenRequest, PlayUrlsUseCaseFactory(requestHelper), servicesFactory
        )
        // ApiPlayUseCase gets the same DeviceManager that the RequestHelper reads.
        apiPlayUseCase = ApiPlayUseCase(deviceManager, playUrlsRequest)
    }

    @After
    fun tearDown() {
        server.stop(0)
        servicesFactory.release()
    }

    /** Retrofit hands suspend results to the main looper, which the test thread must keep running. */
    private fun <T> awaitWithMainLooper(block: suspend () -> T): T {
        // Runs the suspend call on an IO thread and idles the main looper every 5 ms for up to 10
        // s; runBlocking then returns the result or rethrows the call's failure.
        val deferred = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 10_000
        while (!deferred.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { deferred.await() }
    }

    /**
     * Splits the raw query on & and =. Values stay URL-encoded, so the assertions compare encoded
     * forms, and a repeated key keeps its last value.
     */
    private fun query(call: Call): Map<String, String> =
        call.query.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }

    @Test
    fun expiredAccessTokenIsRenewedOnceAndPlayUrlsAreSetOnTheContent() {
        // A stale token makes the first play call fail with 403 and the expired-token code.
        accessTokenHolder.accessToken = "stale"
        val content = UnitaryOcsPlayerContent().apply { cid = "c1" }

        val output = awaitWithMainLooper {
            apiPlayUseCase.execute(content, appData, ocsApp, DeliveryType.STREAMING, forceSdQuality = false)
        }

        assertTrue(output is Output.Success)
        val dto = (output as Output.Success<PlayUrlsDto>).result!!
        assertEquals("http://localhost/v.mpd", dto.url)
        assertEquals("http://localhost/lic", dto.laurl)
        // Trace: play with the stale token, then a renewal, then the same play call repeated once
        // with the new token.
        assertEquals(listOf("/core/v1/play/urls", "/core/v1/accesstoken", "/core/v1/play/urls"), calls.map { it.path })
        // The renewal authenticates with the bearer token from ocsApp.
        assertEquals("bearertoken B", calls[1].authorization)
        assertEquals("accesstoken fresh", calls[2].authorization)
        // The holder now keeps the renewed token for later calls.
        assertEquals("fresh", accessTokenHolder.accessToken)
        val play = calls[2]
        // These header values do not come from appData: provideAppVersionName answers 1.0, yet
        // 1.1.14 is expected.
        assertEquals("OCS/1.1.14 (OCSPlayer)", play.userAgent)
        // X-Platform-ID is pipe-separated, and only fields 0, 2 and 5 are checked.
        val platform = play.platformId!!.split('|')
        assertEquals(listOf("Android", "1.1.14", "L1"), listOf(platform[0], platform[2], platform[5]))
        // uuid a&b is form-encoded to uuid+a%26b and rom/1 to rom%2F1; cid comes from the content
        // and delivery from DeliveryType.STREAMING.
        assertEquals(
            mapOf("widevine-level" to "64", "isH265Supported" to "false", "cid" to "c1", "delivery" to "streaming",
                "device_id" to "uuid+a%26b", "device_rom_id" to "rom%2F1"),
            query(play)
        )
    }

    @Test
    fun deviceReplacementIsSentAndItsErrorIsReturnedWithoutRetry() {
        // A fresh token avoids renewal, so the play request is the only call.
        accessTokenHolder.accessToken = "fresh"
        val content = UnitaryOcsPlayerContent().apply { cid = "c2" }

        val output = awaitWithMainLooper {
            apiPlayUseCase.execute(
                content, appData, ocsApp, DeliveryType.DOWNLOAD, forceSdQuality = true,
                deviceName = "Mon tel", deviceIdToReplace = "d1"
            )
        }

        // The replacement error is returned as it is, with no renewal and no second try.
        assertEquals(1, calls.size)
        val sent = query(calls[0])
        // With forceSdQuality, the level sent drops from the device's 64 to 8.
        assertEquals("8", sent["widevine-level"])
        assertEquals("download", sent["delivery"])
        // The device name is form-encoded, so its space becomes +.
        assertEquals("Mon+tel", sent["device_name"])
        assertEquals("d1", sent["device_to_replace_id"])
        assertTrue(output is Output.Error)
        val error = output as Output.Error
        assertEquals(403, error.errorCode)
        // The raw error body is kept on Output.Error and parsed here on its own.
        val parsed = ApiPlayErrorDtoParser().parse(error.errorResponse, Gson())
        assertEquals(ApiPlayErrorDto.ErrorCode.ERROR_SHOULD_REPLACE.code, parsed.body.code)
        assertEquals("d1", parsed.body.devices.single().deviceId)
        // A body that is not JSON gives an empty error instead of an exception
        assertEquals("", ApiPlayErrorDtoParser().parse("<html>", Gson()).body.code)
    }
}
