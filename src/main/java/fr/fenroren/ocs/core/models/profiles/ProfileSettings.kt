package fr.fenroren.ocs.core.models.profiles

/**
 * data class to represent a ProfileSettings
 */
data class ProfileSettings(
    val language: String,
    val videoQuality: String,
    val subtitle: String,
    val detailedFeatures: String
)
