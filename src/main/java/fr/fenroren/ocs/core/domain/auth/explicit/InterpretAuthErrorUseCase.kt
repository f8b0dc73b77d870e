/*
 * Maps an authentication error code to a user-facing message key. Only a missing i maps to
 * APP_SUBSCRIPTION_KO; every other listed code, and any unknown code through else, maps to
 * APP_AUTHENTICATION_KO.
 */
package fr.fenroren.ocs.core.domain.auth.explicit

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_BEARER_TOKEN
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_I
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_PROVIDER_ID
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_STATE
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_TOKEN
import fr.fenroren.ocs.core.domain.auth.explicit.AuthErrorCode.Companion.MISSING_USER_ID
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.MessageKey.APP_AUTHENTICATION_KO
import fr.fenroren.ocs.core.models.MessageKey.APP_SUBSCRIPTION_KO
import fr.fenroren.ocs.core.repositories.Output

class InterpretAuthErrorUseCase(private val logger: Logger) {

    /**
     * The match covers every Int, so errors that did not come from CheckAuthUseCase still yield a
     * key.
     */
    fun execute(authError: Output.Error): MessageKey = when (authError.errorCode) {
        MISSING_STATE -> APP_AUTHENTICATION_KO
        MISSING_TOKEN -> APP_AUTHENTICATION_KO
        // A token that decodes but lacks i is reported as a subscription problem rather than an
        // authentication failure.
        MISSING_I -> APP_SUBSCRIPTION_KO
        MISSING_USER_ID -> APP_AUTHENTICATION_KO
        MISSING_PROVIDER_ID -> APP_AUTHENTICATION_KO
        MISSING_BEARER_TOKEN -> APP_AUTHENTICATION_KO
        else -> APP_AUTHENTICATION_KO
    }
}
