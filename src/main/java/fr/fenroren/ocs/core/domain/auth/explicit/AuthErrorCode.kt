/*
 * Integer codes naming which required authentication field was absent or empty.
 */
package fr.fenroren.ocs.core.domain.auth.explicit

class AuthErrorCode {
    companion object {
        const val MISSING_STATE = 1
        const val MISSING_TOKEN = 2
        const val MISSING_I = 3
        const val MISSING_USER_ID = 4
        const val MISSING_PROVIDER_ID = 5
        const val MISSING_BEARER_TOKEN = 6
    }
}
