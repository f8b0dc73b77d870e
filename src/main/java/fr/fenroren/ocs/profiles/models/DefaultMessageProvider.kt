package fr.fenroren.ocs.profiles.models

/**
 * Provides the [adultToChildDefaultMessage] default message and the [errorDefaultMessage] default error message
 */
interface DefaultMessageProvider {
    /**
     * Read-only here; implementations decide where these texts come from.
     */
    val adultToChildDefaultMessage: String
    val errorDefaultMessage: String
}
