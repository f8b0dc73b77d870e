/*
 * Holds a token string with its expiresIn value as an Int.
 */
package fr.fenroren.ocs.core.models

data class OttToken(val token: String, val expiresIn: Int)
