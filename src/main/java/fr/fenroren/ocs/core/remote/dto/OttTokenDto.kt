package fr.fenroren.ocs.core.remote.dto

/**
 * [OttTokenDto] data class.
 *
 * @property token the OTT token.
 * @property expires_in the expiration time for the token.
 */
data class OttTokenDto(val token: String? = null, val expires_in: Int = 0)
