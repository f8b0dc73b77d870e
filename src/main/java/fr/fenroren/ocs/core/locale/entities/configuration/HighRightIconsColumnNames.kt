/*
 * Column names for the icons table, where the icon address column is named url.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

object HighRightIconsColumnNames {
    const val LABEL = "label"
    const val ICON_URL = "url"
}
