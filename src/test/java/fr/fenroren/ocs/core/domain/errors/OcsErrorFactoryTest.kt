/*
 * Checks how OcsErrorFactory turns a failed play API call into an OcsError, using the real
 * GetMessageUseCase and ApiPlayErrorDtoParser. Messages come from an in-memory repository that
 * builds each title and body from the message key. playError() always passes the API_PLAY origin
 * and fixed default texts. The expected values show the code suffix, which depends on the
 * platform, the level, the origin and the tracked reason.
 */
package fr.fenroren.ocs.core.domain.errors

import android.app.Application
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.NothingModel
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.MessagesRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.SocketTimeoutException

/** Play API failures turned into the error shown and tracked: server text, code, level. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OcsErrorFactoryTest {
    /** Server messages as stored at start: each key has its own title and body. */
    private val messages = object : MessagesRepository {
        // Fetching reports success without storing anything, so all message text comes from
        // getLocaleMessage.
        override suspend fun fetchAndStoreMessages(platforms: Platforms, appVersion: String): Output<NothingModel> =
            Output.Success(NothingModel())

        // Builds the text from the key, so an assertion shows which key the factory chose:
        // ERROR_CDM gives "title ERROR_CDM" and "body ERROR_CDM".
        override suspend fun getLocaleMessage(key: MessageKey) = Message(key, "title ${key.value}", "body ${key.value}")
    }
    private val factory = OcsErrorFactory(GetMessageUseCase(messages, Logger()), ApiPlayErrorDtoParser())

    private fun playError(platforms: Platforms, httpCode: Int, body: String, exception: Exception? = null) = runBlocking {
        // "Oops" and "Try again" are the caller's defaults. They appear only when no known code
        // applies, as in the last assertion of the second test.
        factory.getOcsError(platforms, OcsErrorFactory.ErrorOrigin.API_PLAY, httpCode, body, exception, "Oops", "Try again")
    }

    /**
     * Error body as the parser reads it. Its "server" message never appears in the expected
     * errors, because the text shown comes from the messages repository.
     */
    private fun code(code: String) = """{"error":{"code":"$code","message":"server"}}"""

    @Test
    fun `each play API code shows its own server message with its code`() {
        // The shown body is the stored message followed by a code. Phone and tablet give the same
        // ANM suffix, and TV gives ANT.
        assertEquals(
            OcsError("title ERROR_BAD_REQUEST", "body ERROR_BAD_REQUEST PL-001-ANM", "erreur", "PLAY", "ERROR_BAD_REQUEST"),
            playError(Platforms.ANDROID_PHONE, 400, code("ERROR_BAD_REQUEST"))
        )
        // A geolocation block is rated "warning", where bad request and CDM errors are rated
        // "erreur".
        assertEquals(
            OcsError("title ERROR_GEOLOC_BLOCKED", "body ERROR_GEOLOC_BLOCKED PL-004-ANT", "warning", "PLAY", "ERROR_GEOLOC_BLOCKED"),
            playError(Platforms.ANDROID_TV, 403, code("ERROR_GEOLOC_BLOCKED"))
        )
        assertEquals(
            OcsError("title ERROR_CDM", "body ERROR_CDM PL-013-ANM", "erreur", "PLAY", "ERROR_CDM"),
            playError(Platforms.ANDROID_TABLET, 500, code("ERROR_CDM"))
        )
    }

    @Test
    fun `without a known code the timeout or the caller's default text is shown`() {
        // No error body, the status -100 and a SocketTimeoutException select the
        // network_api_timeout message, tracked as "timeout".
        assertEquals(
            OcsError("title network_api_timeout", "body network_api_timeout PL-014-ANM", "erreur", "PLAY", "timeout"),
            playError(Platforms.ANDROID_PHONE, -100, "", SocketTimeoutException())
        )
        // An unrecognised code falls back to the defaults. The origin becomes "UNKN", the code
        // prefix changes, and the tracked reason carries the HTTP status, here 503.
        assertEquals(
            OcsError("Oops", "Try again UK-000-ANM", "erreur", "UNKN", "unknown error::503"),
            playError(Platforms.ANDROID_PHONE, 503, code("SOMETHING_ELSE"))
        )
    }
}
