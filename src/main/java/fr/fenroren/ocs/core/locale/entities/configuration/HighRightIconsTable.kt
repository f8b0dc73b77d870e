/*
 * Holds the table name referenced by HighRightIconEntity's Room annotation.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

object HighRightIconsTable {
    const val HIGHRIGHT_ICONS_TABLE_NAME = "highright_icons_table"
}
