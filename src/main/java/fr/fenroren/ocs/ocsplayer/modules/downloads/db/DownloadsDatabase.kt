/*
 * Defines the Room database file holding the downloads and licenses tables and hands out their
 * DAOs through one process-wide instance built on first use.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.dao.DownloadDao
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.dao.LicenseDao
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities.DownloadEntity
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities.LicenseEntity

/**
 * Database class for downloads and licenses
 */
@Database(
    entities = [DownloadEntity::class, LicenseEntity::class],
    version = 1,
    exportSchema = false
)
abstract class DownloadsDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao
    abstract fun licenseDao(): LicenseDao

    companion object {
        /**
         * Volatile makes the instance written by one thread visible to readers outside the lock.
         */
        @Volatile
        private var INSTANCE: DownloadsDatabase? = null

        /**
         * Double-checked locking: the first read returns the cached instance without locking, and
         * the second check inside synchronized stops two threads that both saw null from building
         * two databases.
         */
        fun getDatabase(context: Context): DownloadsDatabase {
            return (INSTANCE ?: synchronized(this) {
                INSTANCE ?: (Room.databaseBuilder(
                    context.applicationContext, DownloadsDatabase::class.java, "player_downloads_database"
                ).build().also { INSTANCE = it })
            })
        }
    }
}
