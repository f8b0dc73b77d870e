/*
 * Defines the Room row for the providers table: an id, a name, and URL strings for auth, images,
 * home and account.
 */
package fr.fenroren.ocs.core.locale.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * providerId is the only primary key, and all fields are non-null String vals, so every column
 * must be filled.
 */
@Entity(tableName = ProvidersTable.PROVIDERS_TABLE_NAME)
data class ProviderEntity(
    @PrimaryKey @ColumnInfo(name = ProvidersColumnNames.PROVIDER_ID)
    val providerId: String,
    @ColumnInfo(name = ProvidersColumnNames.PROVIDER_AUTH_URL)
    val authUrl: String,
    @ColumnInfo(name = ProvidersColumnNames.PROVIDER_IMAGE_URL)
    val imageUrl: String,
    @ColumnInfo(name = ProvidersColumnNames.PROVIDER_BIG_IMAGE_URL)
    val bigImageUrl: String,
    @ColumnInfo(name = ProvidersColumnNames.PROVIDER_HOME_URL)
    val homeUrl: String,
    @ColumnInfo(name = ProvidersColumnNames.PROVIDER_NAME)
    val name: String,
    @ColumnInfo(name = ProvidersColumnNames.PROVIDER_URL_ACCOUNT)
    val urlAccount: String
)
