/*
 * Builds sign-in redirect URIs and runs them through CheckAuthUseCase. For failures it also runs
 * InterpretAuthErrorUseCase to get the MessageKey shown to the user. check puts the state in
 * ocs_state and the Base64-encoded token fields in token, and either one is left out when null.
 */
package fr.fenroren.ocs.core.domain.auth

import android.app.Application
import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.explicit.AuthResult
import fr.fenroren.ocs.core.domain.auth.explicit.CheckAuthUseCase
import fr.fenroren.ocs.core.domain.auth.explicit.InterpretAuthErrorUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Base64

/** The sign-in redirect: its token fields, and the message shown for each missing one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckAuthUseCaseTest {
    private val logger = Logger()

    /**
     * runBlocking waits for execute, so the plain JUnit method gets its Output directly.
     */
    private fun check(state: String?, token: String?): Output<AuthResult> = runBlocking {
        val uri = Uri.Builder().scheme("https").authority("android").apply {
            state?.let { appendQueryParameter("ocs_state", it) }
            token?.let { appendQueryParameter("token", Base64.getEncoder().encodeToString(it.toByteArray())) }
        }.build()
        CheckAuthUseCase(logger).execute(uri)
    }

    /**
     * The cast throws ClassCastException, failing the test, if the output is a success.
     */
    private fun messageFor(output: Output<AuthResult>) = InterpretAuthErrorUseCase(logger).execute(output as Output.Error)

    @Test
    fun `a complete redirect gives the decoded session fields`() {
        // I%201 comes back as "I 1", so each field is percent-decoded after the Base64 decoding.
        val output = check("st1", "i=I%201&user_id=U1&provider=P1&bearertoken=B1")

        assertEquals(Output.Success(AuthResult("st1", "I 1", "U1", "P1", "B1")), output)
    }

    @Test
    fun `an encoded plus sign in a token field is kept`() {
        // %2B, %2F and %3D decode to +, / and =, and the + stays a plus instead of turning into a
        // space.
        val output = check("st1", "i=I1&user_id=U1&provider=P1&bearertoken=aB%2Bc%2Fd%3D%3D")

        assertEquals(Output.Success(AuthResult("st1", "I1", "U1", "P1", "aB+c/d==")), output)
    }

    @Test
    fun `a missing subscription marker asks for a subscription, any other gap is a failed sign-in`() {
        // Only a missing i gives the subscription message. A missing bearer token, user id, state
        // or whole token gives the authentication one.
        assertEquals(MessageKey.APP_SUBSCRIPTION_KO, messageFor(check("st1", "user_id=U1&provider=P1&bearertoken=B1")))
        assertEquals(MessageKey.APP_AUTHENTICATION_KO, messageFor(check("st1", "i=I1&user_id=U1&provider=P1")))
        assertEquals(MessageKey.APP_AUTHENTICATION_KO, messageFor(check("st1", "i=I1&provider=P1&bearertoken=B1")))
        assertEquals(MessageKey.APP_AUTHENTICATION_KO, messageFor(check(null, "i=I1&user_id=U1&provider=P1&bearertoken=B1")))
        assertEquals(MessageKey.APP_AUTHENTICATION_KO, messageFor(check("st1", null)))
    }
}
