/*
 * A Room database over eight tables is defined here, along with its DAO accessors.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates the tables on a fresh file, drops
 * them on destructive migration, and on open checks each table's live shape against the expected
 * one. createInvalidationTracker watches the same eight table names, so observers learn about
 * writes. clearAllTables empties every table in one transaction, then checkpoints and vacuums the
 * file. Each DAO accessor builds its implementation at most once per database instance and returns
 * that same object afterwards.
 */
package fr.fenroren.ocs.core.locale;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import fr.fenroren.ocs.core.locale.dao.BookmarksDao;
import fr.fenroren.ocs.core.locale.dao.BookmarksDao_Impl;
import fr.fenroren.ocs.core.locale.dao.ConfigurationDao;
import fr.fenroren.ocs.core.locale.dao.ConfigurationDao_Impl;
import fr.fenroren.ocs.core.locale.dao.MessagesDao;
import fr.fenroren.ocs.core.locale.dao.MessagesDao_Impl;
import fr.fenroren.ocs.core.locale.dao.ProfilesDao;
import fr.fenroren.ocs.core.locale.dao.ProfilesDao_Impl;
import fr.fenroren.ocs.core.locale.dao.ProviderDao;
import fr.fenroren.ocs.core.locale.dao.ProviderDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database: the five volatile fields cache DAO objects, and the open helper built below
 * owns the SQLite connection that mDatabase points at after onOpen.
 */
@SuppressWarnings("unchecked")
public final class OCSAndroidDatabase_Impl extends OCSAndroidDatabase {
  /**
   * Each DAO field is volatile so the unlocked null check in its accessor sees a fully constructed
   * object published by another thread, not a partly initialised one.
   */
  private volatile ConfigurationDao _configurationDao;

  private volatile MessagesDao _messagesDao;

  private volatile ProviderDao _providerDao;

  private volatile ProfilesDao _profilesDao;

  private volatile BookmarksDao _bookmarksDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 is passed to the delegate, and the first hash passed at the end must equal
    // the value stored in room_master_table; RoomOpenHelper compares the stored hash on open and
    // refuses a file whose hash matches neither string.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and every table has a primary key, so inserting a row with a
        // key already present is a conflict, handled by whatever strategy each DAO query picks. IF
        // NOT EXISTS keeps a repeated run from failing on tables already there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_bitrate_table` (`key` TEXT NOT NULL, `label` TEXT NOT NULL, `bitrate` INTEGER NOT NULL, `bytes_per_second` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `highright_icons_table` (`label` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`label`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `links_table` (`key` TEXT NOT NULL, `label` TEXT NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subscription_codes_table` (`code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages_table` (`message_key` TEXT NOT NULL, `message_title` TEXT NOT NULL, `message_body` TEXT NOT NULL, PRIMARY KEY(`message_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `providers_table` (`provider_id` TEXT NOT NULL, `auth_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `big_image_url` TEXT NOT NULL, `home_url` TEXT NOT NULL, `name` TEXT NOT NULL, `url_account` TEXT NOT NULL, PRIMARY KEY(`provider_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profiles_table` (`profile_id` TEXT NOT NULL, `profile_name` TEXT NOT NULL, `avatar_id` TEXT NOT NULL, `is_child` INTEGER NOT NULL, `external_id` TEXT NOT NULL, `is_orange_profile` INTEGER NOT NULL, `avatar_url` TEXT NOT NULL, `avatar_url_name` TEXT NOT NULL, PRIMARY KEY(`profile_id`))");
        // The key spans two columns, so one bookmark_id may appear once per creator: ("a","u1")
        // and ("a","u2") coexist, while a second ("a","u1") conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks_table` (`bookmark_id` TEXT NOT NULL, `bookmark_creator` TEXT NOT NULL, `bookmark_position` REAL NOT NULL, `bookmark_date` INTEGER NOT NULL, `bookmark_is_locale` INTEGER NOT NULL, PRIMARY KEY(`bookmark_id`, `bookmark_creator`))");
        // Room's bookkeeping table holds the schema identity; it is not dropped in dropAllTables,
        // is not validated, and is not cleared by clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, so recreating tables
        // overwrites the stored hash instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78046b561c158a85736d91b88ce485a5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the same eight tables createAllTables makes; a table added to one list must be
        // added to the other, or a destructive migration leaves stale tables behind.
        _db.execSQL("DROP TABLE IF EXISTS `download_bitrate_table`");
        _db.execSQL("DROP TABLE IF EXISTS `highright_icons_table`");
        _db.execSQL("DROP TABLE IF EXISTS `links_table`");
        _db.execSQL("DROP TABLE IF EXISTS `subscription_codes_table`");
        _db.execSQL("DROP TABLE IF EXISTS `messages_table`");
        _db.execSQL("DROP TABLE IF EXISTS `providers_table`");
        _db.execSQL("DROP TABLE IF EXISTS `profiles_table`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks_table`");
        // mCallbacks is null when no callbacks were registered, hence the guard; the loop runs by
        // index in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored before the tracker is set up and before callbacks run, so both see a
        // database instance that can already execute statements.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migrations. None of the eight tables created here is an FTS table, so this
        // only matters for triggers left in the file by other schema code.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Validation builds the expected TableInfo for each table in creation order and compares
        // it with TableInfo.read from the file. The first mismatch returns false with the table
        // name, the entity class, and both dumps, so later tables are not checked. The Column
        // arguments are the name, the SQL type, the not-null flag, the 1-based primary key
        // position (0 = not in the key), a null default, and the creation source.
        final HashMap<String, TableInfo.Column> _columnsDownloadBitrateTable = new HashMap<String, TableInfo.Column>(4);
        _columnsDownloadBitrateTable.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBitrateTable.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBitrateTable.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBitrateTable.put("bytes_per_second", new TableInfo.Column("bytes_per_second", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that no foreign keys and no indices are expected on this table; the
        // same holds for every table below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadBitrateTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadBitrateTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadBitrateTable = new TableInfo("download_bitrate_table", _columnsDownloadBitrateTable, _foreignKeysDownloadBitrateTable, _indicesDownloadBitrateTable);
        final TableInfo _existingDownloadBitrateTable = TableInfo.read(_db, "download_bitrate_table");
        // TableInfo's equals compares columns by name and attributes, so a column renamed, retyped
        // or dropped by a migration fails here and the whole open is reported as invalid.
        if (! _infoDownloadBitrateTable.equals(_existingDownloadBitrateTable)) {
          return new RoomOpenHelper.ValidationResult(false, "download_bitrate_table(fr.fenroren.ocs.core.locale.entities.configuration.DownloadBitrateEntity).\n"
                  + " Expected:\n" + _infoDownloadBitrateTable + "\n"
                  + " Found:\n" + _existingDownloadBitrateTable);
        }
        final HashMap<String, TableInfo.Column> _columnsHighrightIconsTable = new HashMap<String, TableInfo.Column>(2);
        _columnsHighrightIconsTable.put("label", new TableInfo.Column("label", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighrightIconsTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHighrightIconsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHighrightIconsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHighrightIconsTable = new TableInfo("highright_icons_table", _columnsHighrightIconsTable, _foreignKeysHighrightIconsTable, _indicesHighrightIconsTable);
        final TableInfo _existingHighrightIconsTable = TableInfo.read(_db, "highright_icons_table");
        if (! _infoHighrightIconsTable.equals(_existingHighrightIconsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "highright_icons_table(fr.fenroren.ocs.core.locale.entities.configuration.HighRightIconEntity).\n"
                  + " Expected:\n" + _infoHighrightIconsTable + "\n"
                  + " Found:\n" + _existingHighrightIconsTable);
        }
        final HashMap<String, TableInfo.Column> _columnsLinksTable = new HashMap<String, TableInfo.Column>(4);
        _columnsLinksTable.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinksTable.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinksTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinksTable.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLinksTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLinksTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLinksTable = new TableInfo("links_table", _columnsLinksTable, _foreignKeysLinksTable, _indicesLinksTable);
        final TableInfo _existingLinksTable = TableInfo.read(_db, "links_table");
        if (! _infoLinksTable.equals(_existingLinksTable)) {
          return new RoomOpenHelper.ValidationResult(false, "links_table(fr.fenroren.ocs.core.locale.entities.configuration.LinkEntity).\n"
                  + " Expected:\n" + _infoLinksTable + "\n"
                  + " Found:\n" + _existingLinksTable);
        }
        final HashMap<String, TableInfo.Column> _columnsSubscriptionCodesTable = new HashMap<String, TableInfo.Column>(1);
        // A single key column with no other data: a row exists or not, and a duplicate code is
        // rejected by the primary key.
        _columnsSubscriptionCodesTable.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptionCodesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscriptionCodesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscriptionCodesTable = new TableInfo("subscription_codes_table", _columnsSubscriptionCodesTable, _foreignKeysSubscriptionCodesTable, _indicesSubscriptionCodesTable);
        final TableInfo _existingSubscriptionCodesTable = TableInfo.read(_db, "subscription_codes_table");
        if (! _infoSubscriptionCodesTable.equals(_existingSubscriptionCodesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "subscription_codes_table(fr.fenroren.ocs.core.locale.entities.configuration.SubscriptionCodeEntity).\n"
                  + " Expected:\n" + _infoSubscriptionCodesTable + "\n"
                  + " Found:\n" + _existingSubscriptionCodesTable);
        }
        final HashMap<String, TableInfo.Column> _columnsMessagesTable = new HashMap<String, TableInfo.Column>(3);
        _columnsMessagesTable.put("message_key", new TableInfo.Column("message_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessagesTable.put("message_title", new TableInfo.Column("message_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessagesTable.put("message_body", new TableInfo.Column("message_body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessagesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessagesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessagesTable = new TableInfo("messages_table", _columnsMessagesTable, _foreignKeysMessagesTable, _indicesMessagesTable);
        final TableInfo _existingMessagesTable = TableInfo.read(_db, "messages_table");
        if (! _infoMessagesTable.equals(_existingMessagesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "messages_table(fr.fenroren.ocs.core.locale.entities.MessageEntity).\n"
                  + " Expected:\n" + _infoMessagesTable + "\n"
                  + " Found:\n" + _existingMessagesTable);
        }
        final HashMap<String, TableInfo.Column> _columnsProvidersTable = new HashMap<String, TableInfo.Column>(7);
        _columnsProvidersTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersTable.put("auth_url", new TableInfo.Column("auth_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersTable.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersTable.put("big_image_url", new TableInfo.Column("big_image_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersTable.put("home_url", new TableInfo.Column("home_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersTable.put("url_account", new TableInfo.Column("url_account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProvidersTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProvidersTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProvidersTable = new TableInfo("providers_table", _columnsProvidersTable, _foreignKeysProvidersTable, _indicesProvidersTable);
        final TableInfo _existingProvidersTable = TableInfo.read(_db, "providers_table");
        if (! _infoProvidersTable.equals(_existingProvidersTable)) {
          return new RoomOpenHelper.ValidationResult(false, "providers_table(fr.fenroren.ocs.core.locale.entities.ProviderEntity).\n"
                  + " Expected:\n" + _infoProvidersTable + "\n"
                  + " Found:\n" + _existingProvidersTable);
        }
        // Two of these columns are INTEGER flags stored as 0/1; the check only compares the
        // declared type, not the values in rows.
        final HashMap<String, TableInfo.Column> _columnsProfilesTable = new HashMap<String, TableInfo.Column>(8);
        _columnsProfilesTable.put("profile_id", new TableInfo.Column("profile_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilesTable.put("profile_name", new TableInfo.Column("profile_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilesTable.put("avatar_id", new TableInfo.Column("avatar_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilesTable.put("is_child", new TableInfo.Column("is_child", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilesTable.put("external_id", new TableInfo.Column("external_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilesTable.put("is_orange_profile", new TableInfo.Column("is_orange_profile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilesTable.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilesTable.put("avatar_url_name", new TableInfo.Column("avatar_url_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfilesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfilesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfilesTable = new TableInfo("profiles_table", _columnsProfilesTable, _foreignKeysProfilesTable, _indicesProfilesTable);
        final TableInfo _existingProfilesTable = TableInfo.read(_db, "profiles_table");
        if (! _infoProfilesTable.equals(_existingProfilesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "profiles_table(fr.fenroren.ocs.core.locale.entities.ProfileEntity).\n"
                  + " Expected:\n" + _infoProfilesTable + "\n"
                  + " Found:\n" + _existingProfilesTable);
        }
        final HashMap<String, TableInfo.Column> _columnsBookmarksTable = new HashMap<String, TableInfo.Column>(5);
        // Positions 1 and 2 must match the order in PRIMARY KEY(`bookmark_id`,
        // `bookmark_creator`); swapping them in the CREATE statement would change the key order
        // and fail this check.
        _columnsBookmarksTable.put("bookmark_id", new TableInfo.Column("bookmark_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("bookmark_creator", new TableInfo.Column("bookmark_creator", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Declared REAL, so a position read back goes through floating point, while bookmark_date
        // is stored as INTEGER.
        _columnsBookmarksTable.put("bookmark_position", new TableInfo.Column("bookmark_position", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("bookmark_date", new TableInfo.Column("bookmark_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("bookmark_is_locale", new TableInfo.Column("bookmark_is_locale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarksTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarksTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarksTable = new TableInfo("bookmarks_table", _columnsBookmarksTable, _foreignKeysBookmarksTable, _indicesBookmarksTable);
        final TableInfo _existingBookmarksTable = TableInfo.read(_db, "bookmarks_table");
        if (! _infoBookmarksTable.equals(_existingBookmarksTable)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmarks_table(fr.fenroren.ocs.core.locale.entities.BookmarkEntity).\n"
                  + " Expected:\n" + _infoBookmarksTable + "\n"
                  + " Found:\n" + _existingBookmarksTable);
        }
        // Reached only if all eight tables matched; the null message is only read on failure.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "78046b561c158a85736d91b88ce485a5", "b7dd9c979f60dea907030ceb5013ae98");
    // The helper configuration takes the context and file name from the Room configuration and
    // installs the RoomOpenHelper above as the callback, so create, open and migrate events reach
    // the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the Room configuration chooses the actual SQLite helper; this method only
    // wires in the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables or views are declared, so invalidation is
    // tracked purely by the table names listed next.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The name list must match the CREATE statements exactly; a table left out would never notify
    // observers of writes made to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "download_bitrate_table","highright_icons_table","links_table","subscription_codes_table","messages_table","providers_table","profiles_table","bookmarks_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // since the deletes and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes share one transaction: if any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every table back.
      super.beginTransaction();
      // Plain DELETE without WHERE empties the table; with no foreign keys declared, table order
      // does not affect the result.
      _db.execSQL("DELETE FROM `download_bitrate_table`");
      _db.execSQL("DELETE FROM `highright_icons_table`");
      _db.execSQL("DELETE FROM `links_table`");
      _db.execSQL("DELETE FROM `subscription_codes_table`");
      _db.execSQL("DELETE FROM `messages_table`");
      _db.execSQL("DELETE FROM `providers_table`");
      _db.execSQL("DELETE FROM `profiles_table`");
      _db.execSQL("DELETE FROM `bookmarks_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failure so the connection is never left inside an open
      // transaction; the checkpoint and VACUUM then run in both cases.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file; the returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when a caller still holds an
      // outer transaction and endTransaction did not close it.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ConfigurationDao configurationDao() {
    // Double-checked lazy creation: the common path returns the cached DAO without locking. The
    // second null check inside the lock stops two racing threads from each building an instance,
    // e.g. both see null, one creates it, and the other then finds it set.
    if (_configurationDao != null) {
      return _configurationDao;
    } else {
      synchronized(this) {
        if(_configurationDao == null) {
          // The DAO receives this database, so its queries run on the connection and transactions
          // managed here.
          _configurationDao = new ConfigurationDao_Impl(this);
        }
        return _configurationDao;
      }
    }
  }

  @Override
  public MessagesDao messagesDao() {
    if (_messagesDao != null) {
      return _messagesDao;
    } else {
      synchronized(this) {
        // Same locking as configurationDao, using this database as the lock object, so all five
        // accessors serialise on one monitor during first creation.
        if(_messagesDao == null) {
          _messagesDao = new MessagesDao_Impl(this);
        }
        return _messagesDao;
      }
    }
  }

  @Override
  public ProviderDao providerDao() {
    if (_providerDao != null) {
      return _providerDao;
    } else {
      synchronized(this) {
        // Created only on first use; a database that never asks for providers never builds this
        // DAO.
        if(_providerDao == null) {
          _providerDao = new ProviderDao_Impl(this);
        }
        return _providerDao;
      }
    }
  }

  @Override
  public ProfilesDao profilesDao() {
    if (_profilesDao != null) {
      return _profilesDao;
    } else {
      synchronized(this) {
        if(_profilesDao == null) {
          // Repeated calls return this same instance for the lifetime of the database object.
          _profilesDao = new ProfilesDao_Impl(this);
        }
        return _profilesDao;
      }
    }
  }

  @Override
  public BookmarksDao bookmarksDao() {
    if (_bookmarksDao != null) {
      return _bookmarksDao;
    } else {
      synchronized(this) {
        if(_bookmarksDao == null) {
          // Once set, the field is never cleared, so the unlocked read above is the only path
          // after the first call.
          _bookmarksDao = new BookmarksDao_Impl(this);
        }
        return _bookmarksDao;
      }
    }
  }
}
