package fr.fenroren.ocs.core.models.profiles

/**
 * Data class to store API error
 */
data class ProfileApiError(val error: Int, val message: String)
