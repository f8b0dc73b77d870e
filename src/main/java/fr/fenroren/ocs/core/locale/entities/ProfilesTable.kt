/*
 * Holds the table name under which ProfileEntity rows are stored.
 */
package fr.fenroren.ocs.core.locale.entities

object ProfilesTable {
    const val PROFILES_TABLE_NAME = "profiles_table"

}
