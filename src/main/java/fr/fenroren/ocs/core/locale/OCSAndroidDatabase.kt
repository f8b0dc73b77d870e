/*
 * Declares the Room database that holds providers, profiles, bookmarks, messages and four
 * configuration tables, and hands out one shared instance of it. Room generates the DAO
 * implementations behind the abstract getters. The companion builds the database lazily on the
 * first getInstance call: in memory when TEST_MODE is set, otherwise as an on-disk file seeded
 * from a bundled asset. TEST_MODE must be set before that first call, and closeAndDestroy clears
 * the cached instance so the next call builds a new one.
 */
package fr.fenroren.ocs.core.locale

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import fr.fenroren.ocs.core.locale.dao.BookmarksDao
import fr.fenroren.ocs.core.locale.dao.ConfigurationDao
import fr.fenroren.ocs.core.locale.dao.MessagesDao
import fr.fenroren.ocs.core.locale.dao.ProfilesDao
import fr.fenroren.ocs.core.locale.dao.ProviderDao
import fr.fenroren.ocs.core.locale.entities.BookmarkEntity
import fr.fenroren.ocs.core.locale.entities.MessageEntity
import fr.fenroren.ocs.core.locale.entities.ProfileEntity
import fr.fenroren.ocs.core.locale.entities.ProviderEntity
import fr.fenroren.ocs.core.locale.entities.configuration.DownloadBitrateEntity
import fr.fenroren.ocs.core.locale.entities.configuration.HighRightIconEntity
import fr.fenroren.ocs.core.locale.entities.configuration.LinkEntity
import fr.fenroren.ocs.core.locale.entities.configuration.SubscriptionCodeEntity

@Database(
    entities = [ProviderEntity::class,
        ProfileEntity::class,
        BookmarkEntity::class,
        SubscriptionCodeEntity::class,
        LinkEntity::class,
        HighRightIconEntity::class,
        DownloadBitrateEntity::class,
        MessageEntity::class],
    version = 1
)
/**
 * Room uses Converters for entity fields whose types it cannot store in a column directly.
 */
@TypeConverters(value = [Converters::class])
abstract class OCSAndroidDatabase : RoomDatabase() {
    abstract fun providerDao(): ProviderDao
    abstract fun profilesDao(): ProfilesDao
    abstract fun bookmarksDao(): BookmarksDao
    abstract fun configurationDao(): ConfigurationDao
    abstract fun messagesDao(): MessagesDao

    companion object {
        val DATABASE_NAME = "OCS_android_database.db"

        /**
         * Read only while no instance exists; changing it later has no effect until
         * closeAndDestroy has run.
         */
        var TEST_MODE = false
        @Volatile
        private var INSTANCE: OCSAndroidDatabase? = null

        fun getInstance(context: Context): OCSAndroidDatabase {
            // Locking on the companion makes the check and the creation one step, so two threads
            // asking at once still get the same database.
            synchronized(this) {
                var database = INSTANCE
                if (database == null) {
                    // The in-memory database lives only as long as this instance, so its data is
                    // gone once it is closed.
                    database = if (TEST_MODE) {
                        Room
                            .inMemoryDatabaseBuilder(context, OCSAndroidDatabase::class.java)
                            // Comportement de migration de secours :
                            .fallbackToDestructiveMigration()
                            .build()
                    } else {
                        // createFromAsset copies the bundled file only when the database file does
                        // not exist yet, and fallbackToDestructiveMigration lets Room drop and
                        // recreate the tables when the stored version differs and no migration is
                        // given.
                        Room
                            .databaseBuilder(
                                context,
                                OCSAndroidDatabase::class.java, DATABASE_NAME
                            )
                            // Pré-population de la base de données :
                            .createFromAsset("database/20200702_OCS_android_database_default_values.db")
                            // Comportement de migration de secours :
                            .fallbackToDestructiveMigration()
                            .build()
                    }
                    INSTANCE = database
                }
                return database
            }
        }

        fun closeAndDestroy() {
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
