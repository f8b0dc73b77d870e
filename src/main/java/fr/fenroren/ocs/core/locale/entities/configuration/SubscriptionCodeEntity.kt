/*
 * Stores each subscription code as a one-column Room row; because the code is the primary key,
 * codes are unique.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = SubscriptionCodesTable.SUBSCRIPTION_CODES_TABLE_NAME)
data class SubscriptionCodeEntity(
    @PrimaryKey @ColumnInfo(name = SubscriptionCodesColumnNames.CODE)
    val code: String,
)
