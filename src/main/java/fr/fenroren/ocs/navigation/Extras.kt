package fr.fenroren.ocs.navigation

/**
 * Names of intent extras.
 */
object Extras {
    // Extra containing an URL.
    val EXTRA_URL = "extra.url"

    // The key to auth uri
    val EXTRA_AUTH_URI = "extra.auth.uri"
}
