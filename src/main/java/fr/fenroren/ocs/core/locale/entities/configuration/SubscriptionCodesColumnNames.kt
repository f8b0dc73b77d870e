/*
 * Holds the column name string under which subscription codes are stored.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

internal object SubscriptionCodesColumnNames {
    const val CODE = "code"
}
