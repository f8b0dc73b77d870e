/*
 * Stores one link as a Room row keyed by key; with no ColumnInfo annotations, each column takes
 * its property's name.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = LinksTable.LINKS_TABLE_NAME)
data class LinkEntity(
    @PrimaryKey
    val key: String,
    val label: String,
    val url: String,
    val type: String,
)
