package fr.fenroren.ocs.core.remote.dto

/**
 * [MessageDto] data class.
 *
 * @property code the error code received.
 * @property message the error message received.
 */
data class MessageDto(var code: String? = null, var message: String? = null)
