/*
 * Defines the Room row for the profiles table, keyed by profile id, with the name, avatar, child
 * flag and external identifiers as columns.
 */
package fr.fenroren.ocs.core.locale.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only profileId is a val; the other properties are var, so an instance can be changed in place
 * while its key stays fixed.
 */
@Entity(tableName = ProfilesTable.PROFILES_TABLE_NAME)
data class ProfileEntity (
    @PrimaryKey @ColumnInfo(name = ProfilesColumnNames.PROFILE_ID)
    val profileId: String,
    @ColumnInfo(name = ProfilesColumnNames.PROFILE_NAME)
    var profileName: String,
    @ColumnInfo(name = ProfilesColumnNames.AVATAR_ID)
    var avatarId: String,
    @ColumnInfo(name = ProfilesColumnNames.IS_CHILD)
    var isChild: Boolean,
    @ColumnInfo(name = ProfilesColumnNames.EXTERNAL_ID)
    var externalId: String,
    @ColumnInfo(name = ProfilesColumnNames.IS_ORANGE_PROFILE)
    var isOrangeProfile: Boolean,
    @ColumnInfo(name = ProfilesColumnNames.AVATAR_URL)
    var avatarUrl: String,
    @ColumnInfo(name = ProfilesColumnNames.AVATAR_URL_NAME)
    var avatarUrlName: String
)
