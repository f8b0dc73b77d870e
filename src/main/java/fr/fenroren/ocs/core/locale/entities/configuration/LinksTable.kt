/*
 * Holds the single table name that LinkEntity's Room annotation uses.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

object LinksTable {
    const val LINKS_TABLE_NAME = "links_table"
}
