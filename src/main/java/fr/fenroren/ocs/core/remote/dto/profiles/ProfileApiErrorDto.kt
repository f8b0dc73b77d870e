/*
 * Carries an integer error code, default zero, and an optional message.
 */
package fr.fenroren.ocs.core.remote.dto.profiles

data class ProfileApiErrorDto(val error: Int = 0, val message: String? = null)
