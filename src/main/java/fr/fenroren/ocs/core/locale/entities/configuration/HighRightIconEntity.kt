/*
 * Stores one icon per label as a Room row, with the label as the primary key.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The iconUrl field is stored in a column named url, not iconUrl.
 */
@Entity(tableName = HighRightIconsTable.HIGHRIGHT_ICONS_TABLE_NAME)
data class HighRightIconEntity(
    @PrimaryKey @ColumnInfo(name = HighRightIconsColumnNames.LABEL)
    val label: String,
    @ColumnInfo(name = HighRightIconsColumnNames.ICON_URL)
    val iconUrl: String,
)
