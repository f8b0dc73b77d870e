/*
 * Room database holding one table of download metadata, reached through one DAO and built lazily
 * as a single process-wide instance.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.dao.DownloadMetaDataDao
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.entities.DownloadMetaDataEntity

@Database(
    entities = [DownloadMetaDataEntity::class],
    version = 1,
    exportSchema = false
)
abstract class ModuleOcsDatabase : RoomDatabase() {
    abstract fun downloadMetaDataDao(): DownloadMetaDataDao

    companion object {
        @Volatile
        private var INSTANCE: ModuleOcsDatabase? = null

        fun getDatabase(context: Context): ModuleOcsDatabase {
            // Double-checked locking: the volatile read skips the lock once the database exists.
            // The second check inside the lock stops two threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ModuleOcsDatabase::class.java,
                    "module_ocs_database"
                ).build().also { INSTANCE = it }
            }
        }
    }

}
