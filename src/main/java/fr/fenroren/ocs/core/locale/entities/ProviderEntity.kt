package fr.fenroren.ocs.core.locale.entities

/**
 * Seven non-null Strings, and the URL fields are neither parsed nor validated here.
 */
data class ProviderEntity(
    val providerId: String,
    val authUrl: String,
    val imageUrl: String,
    val bigImageUrl: String,
    val homeUrl: String,
    val name: String,
    val urlAccount: String
)
