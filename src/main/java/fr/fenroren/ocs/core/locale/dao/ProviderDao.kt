/*
 * Persists providers with a replace-insert and reads them back all at once or by id; the two
 * getters block the calling thread, so they belong off the main thread.
 */
package fr.fenroren.ocs.core.locale.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.fenroren.ocs.core.locale.entities.ProviderEntity

@Dao
abstract class ProviderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    abstract suspend fun insertProviders(providerEntities: List<ProviderEntity>): Array<Long>

    @Query("SELECT * FROM providers_table")
    abstract fun getProviders(): List<ProviderEntity>

    /**
     * Null when no provider has this id.
     */
    @Query("SELECT * FROM providers_table WHERE provider_id = :providerId")
    abstract fun getProviderById(providerId: String): ProviderEntity?

    @Query("DELETE FROM providers_table")
    abstract suspend fun deleteAll(): Int
}
