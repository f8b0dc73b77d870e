/*
 * Holds the five fields that a successful token check extracts, ready for storage.
 */
package fr.fenroren.ocs.core.domain.auth.explicit

data class AuthResult(
    val state: String,
    val i: String,
    val userId: String,
    val providerId: String,
    val bearerToken: String
)
