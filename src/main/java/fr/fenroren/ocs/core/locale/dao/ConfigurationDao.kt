/*
 * Manages four configuration tables: download bitrates, subscription codes, the highright icons
 * table and links, with links split into kinds by a type column. Each table can be wiped by a
 * delete that returns how many rows it removed, refilled by a REPLACE insert, and read back in
 * full. The getters are plain functions rather than suspend ones, so callers must run them off the
 * main thread. Room rejects queries on the main thread unless main-thread access is allowed, and
 * neither builder allows it.
 */
package fr.fenroren.ocs.core.locale.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.fenroren.ocs.core.locale.entities.configuration.DownloadBitrateEntity
import fr.fenroren.ocs.core.locale.entities.configuration.HighRightIconEntity
import fr.fenroren.ocs.core.locale.entities.configuration.LinkEntity
import fr.fenroren.ocs.core.locale.entities.configuration.SubscriptionCodeEntity

@Dao
abstract class ConfigurationDao {
    @Query("DELETE FROM download_bitrate_table")
    abstract suspend fun deleteDownloadBitrates(): Int

    @Query("DELETE FROM links_table")
    abstract suspend fun deleteLinks(): Int

    @Query("DELETE FROM subscription_codes_table")
    abstract suspend fun deleteSubscriptionCodes(): Int

    @Query("DELETE FROM highright_icons_table")
    abstract suspend fun deleteHighRightIcons(): Int

    /**
     * All link kinds share the links table, split by type; rows with any other type are
     * returned by none of these getters.
     */
    @Query("SELECT * FROM links_table WHERE type = 'external'")
    abstract fun getExternalLinks(): List<LinkEntity>

    @Query("SELECT * FROM links_table WHERE type = 'legal'")
    abstract fun getLegalLinks(): List<LinkEntity>

    @Query("SELECT * FROM links_table WHERE type = 'footer'")
    abstract fun getFooterLinks(): List<LinkEntity>

    @Query("SELECT * FROM links_table WHERE type = 'api'")
    abstract fun getApiLinks(): List<LinkEntity>

    /**
     * JvmSuppressWildcards keeps the Java signature as List<LinkEntity> instead of a wildcard
     * type, which Room's processor needs in order to match the entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    abstract suspend fun insertLinkEntities(linkEntities: List<LinkEntity>): Array<Long>

    /**
     * On a clashing key the stored row is replaced; the result has one row id per input entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertDownloadBitrateEntities(downloadBitrateEntities: List<DownloadBitrateEntity>): Array<Long>

    @Query("SELECT * FROM download_bitrate_table")
    abstract fun getDownloadBitrates(): List<DownloadBitrateEntity>

    @Query("SELECT * FROM subscription_codes_table")
    abstract fun getSubscriptionCodes(): List<SubscriptionCodeEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSubscriptionCodeEntities(subscriptionCodeEntities: List<SubscriptionCodeEntity>): Array<Long>

    @Query("SELECT * FROM highright_icons_table")
    abstract fun getHighRightIcons(): List<HighRightIconEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertHighRightIconEntities(highRightIconEntities: List<HighRightIconEntity>): Array<Long>
}
