/*
 * Holds the table name under which ProviderEntity rows are stored.
 */
package fr.fenroren.ocs.core.locale.entities

object ProvidersTable {
    const val PROVIDERS_TABLE_NAME = "providers_table"

}
