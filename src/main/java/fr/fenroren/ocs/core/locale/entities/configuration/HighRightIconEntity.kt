package fr.fenroren.ocs.core.locale.entities.configuration

/**
 * Both fields are non-null Strings, so an absent value must be supplied as a string.
 */
data class HighRightIconEntity(
    val label: String,
    val iconUrl: String,
)
