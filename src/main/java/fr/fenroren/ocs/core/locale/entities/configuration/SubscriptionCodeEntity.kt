package fr.fenroren.ocs.core.locale.entities.configuration

/**
 * Wraps one code; data class equality makes two instances equal when their codes match.
 */
data class SubscriptionCodeEntity(
    val code: String,
)
