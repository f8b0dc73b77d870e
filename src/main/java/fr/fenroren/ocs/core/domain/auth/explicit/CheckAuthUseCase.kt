/*
 * Turns an authentication callback URI into an AuthResult or an error code. It reads ocs_state and
 * token from the outer query, Base64-decodes token into a UTF-8 query string, and then requires
 * four non-empty fields from it in a fixed order. It returns the code of the first field that is
 * missing.
 */
package fr.fenroren.ocs.core.domain.auth.explicit

import android.net.Uri
import android.util.Base64
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_BEARER_TOKEN
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_I
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_PROVIDER_ID
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_STATE
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_TOKEN
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_USER_ID
import fr.fenroren.ocs.core.repositories.Output
import java.nio.charset.Charset

class CheckAuthUseCase(private val logger: Logger) {

    suspend fun execute(uri: Uri): Output<AuthResult> {
        // ocs_state is only checked for null, so an empty value passes; the inner fields below
        // must also be non-empty.
        val state = uri.getQueryParameter("ocs_state") ?: return buildError(MISSING_STATE)

        // An empty token decodes to no fields, so "?" is parsed and the check fails later as
        // MISSING_I. Malformed Base64 makes decode throw, and that is not caught here.
        val token = uri.getQueryParameter("token") ?: return buildError(MISSING_TOKEN)

        // The token is a Base64-encoded query string carrying the auth fields
        val decodedToken = Base64.decode(token, Base64.DEFAULT)
        // Prefixing "?" lets Uri read the decoded text as a query, e.g. "i=7&user_id=u1" becomes
        // "?i=7&user_id=u1".
        val tokenUri = Uri.parse("?" + String(decodedToken, Charset.forName("UTF-8")))

        // An absent field and an empty one give the same error. Checks run in order, so a token
        // lacking both i and provider reports MISSING_I.
        val i =
            if ((tokenUri.getQueryParameter("i") ?: "") != "") {
                tokenUri.getQueryParameter("i") ?: ""
            } else {
                return buildError(MISSING_I)
            }

        val userId =
            if ((tokenUri.getQueryParameter("user_id") ?: "") != "") {
                tokenUri.getQueryParameter("user_id") ?: ""
            } else {
                return buildError(MISSING_USER_ID)
            }

        val providerId =
            if ((tokenUri.getQueryParameter("provider") ?: "") != "") {
                tokenUri.getQueryParameter("provider") ?: ""
            } else {
                return buildError(MISSING_PROVIDER_ID)
            }

        val bearerToken =
            if ((tokenUri.getQueryParameter("bearertoken") ?: "") != "") {
                tokenUri.getQueryParameter("bearertoken") ?: ""
            } else {
                return buildError(MISSING_BEARER_TOKEN)
            }

        return Output.Success(AuthResult(state, i, userId, providerId, bearerToken))
    }

    /**
     * Only the code carries information, with an empty string and null for the other two
     * arguments.
     */
    private suspend fun buildError(errorCode: Int): Output.Error = Output.Error(errorCode, "", null)
}
