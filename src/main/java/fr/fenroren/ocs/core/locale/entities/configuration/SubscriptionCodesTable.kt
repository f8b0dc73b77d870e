/*
 * Holds the table name string that stores subscription codes.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

internal object SubscriptionCodesTable {
    const val SUBSCRIPTION_CODES_TABLE_NAME = "subscription_codes_table"
}
