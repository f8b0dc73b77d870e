/*
 * Stores profiles in the profiles table and finds them by profile id or by external id, with bulk
 * replace-insert, single-row update and wipe.
 */
package fr.fenroren.ocs.core.locale.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import fr.fenroren.ocs.core.locale.entities.ProfileEntity

@Dao
abstract class ProfilesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertProfiles(profileEntities: List<ProfileEntity>): Array<Long>

    @Query("SELECT * FROM profiles_table")
    abstract suspend fun getProfiles(): List<ProfileEntity>

    @Query("SELECT * FROM profiles_table WHERE profile_id = :profileId")
    abstract suspend fun getProfile(profileId: String): ProfileEntity?

    @Query("SELECT * FROM profiles_table WHERE external_id = :externalId")
    abstract suspend fun getProfileByExternalId(externalId: String): ProfileEntity?

    @Query("DELETE FROM profiles_table ")
    abstract suspend fun deleteAllProfiles(): Int

    /**
     * Matches the stored row by primary key and returns the number of rows updated, 0 when none
     * matches; unlike the insert, it never adds a row.
     */
    @Update
    abstract suspend fun updateProfile(profile: ProfileEntity): Int
}
