/*
 * Builds the open helper and change tracker for the chat database and hands out its single DAO.
 * createOpenHelper wraps a delegate in RoomOpenHelper. On first creation the delegate creates the
 * table and records the schema's identity hash. On every open it keeps the connection and starts
 * change tracking, and after a migration it checks that the table on disk still has the expected
 * shape. messagesDao builds MessagesDao_Impl on first use and then shares it. clearAllTables
 * empties the table in a transaction and then compacts the file.
 */
package in.mivinor.messages.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.mivinor.messages.db.dao.MessagesDao;
import in.mivinor.messages.db.dao.MessagesDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for the single MessagesEntity table, at schema version 1. The table matches the
 * statements in MessagesDao_Impl: id is filled by SQLite (the insert binds 0 as NULL).
 */
public final class ChatDatabase_Impl extends ChatDatabase {
  /**
   * volatile so a DAO built on one thread is seen fully built by other threads that read it
   * without the lock.
   */
  private volatile MessagesDao _messagesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and must equal the version in @Database. The first hash at the
    // end is the one stored in room_master_table and checked on each open, so a schema change
    // without a version bump is caught.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // isMute and conversation_type are NOT NULL integers; every text column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessagesEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `sender_id` TEXT, `sender_name` TEXT, `conversation_id` TEXT, `conversation_name` TEXT, `isMute` INTEGER NOT NULL, `file_type` TEXT, `conversation_type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row for the hash, so writing it again never adds rows.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e5cbbd7a4e160a3b3ba116a057b4a56')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only MessagesEntity is dropped, which is what a destructive fallback migration needs
        // before it recreates the tables.
        _db.execSQL("DROP TABLE IF EXISTS `MessagesEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder was given no callbacks.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            Callback _callback = mCallbacks.get(_i);
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before tracking starts, so later queries and the tracker use
        // this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            Callback _callback = mCallbacks.get(_i);
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Any full-text sync triggers are removed before migrating so they cannot fire on
        // half-migrated tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // In each Column the boolean is NOT NULL and the last number is the primary key position.
        // Only id has 1, and the map is sized for the nine columns.
        final HashMap<String, TableInfo.Column> _columnsMessagesEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsMessagesEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessagesEntity.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsMessagesEntity.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0));
        _columnsMessagesEntity.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0));
        _columnsMessagesEntity.put("conversation_id", new TableInfo.Column("conversation_id", "TEXT", false, 0));
        _columnsMessagesEntity.put("conversation_name", new TableInfo.Column("conversation_name", "TEXT", false, 0));
        _columnsMessagesEntity.put("isMute", new TableInfo.Column("isMute", "INTEGER", true, 0));
        _columnsMessagesEntity.put("file_type", new TableInfo.Column("file_type", "TEXT", false, 0));
        _columnsMessagesEntity.put("conversation_type", new TableInfo.Column("conversation_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessagesEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessagesEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessagesEntity = new TableInfo("MessagesEntity", _columnsMessagesEntity, _foreignKeysMessagesEntity, _indicesMessagesEntity);
        final TableInfo _existingMessagesEntity = TableInfo.read(_db, "MessagesEntity");
        // Any difference, such as a missing column or changed nullability, stops the open with an
        // exception instead of running on a mismatched table.
        if (! _infoMessagesEntity.equals(_existingMessagesEntity)) {
          throw new IllegalStateException("Migration didn't properly handle MessagesEntity(in.mivinor.messages.db.entities.MessagesEntity).\n"
                  + " Expected:\n" + _infoMessagesEntity + "\n"
                  + " Found:\n" + _existingMessagesEntity);
        }
      }
    }, "1e5cbbd7a4e160a3b3ba116a057b4a56", "5793af67b7234126f1418f592263eddf");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration makes the real helper, opened under the configured name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only MessagesEntity is watched; the empty maps mean there are no shadow tables or views to
    // map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessagesEntity");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread, since the delete and vacuum do disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, and endTransaction sits in finally so a failure rolls it
      // back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MessagesEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint writes the log into the main file before VACUUM. SQLite refuses VACUUM
      // inside a transaction, so it runs only outside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessagesDao messagesDao() {
    // If the DAO already exists it is returned without locking; otherwise the check is repeated
    // under the lock, so only one MessagesDao_Impl is ever made.
    if (_messagesDao != null) {
      return _messagesDao;
    } else {
      synchronized(this) {
        if(_messagesDao == null) {
          _messagesDao = new MessagesDao_Impl(this);
        }
        return _messagesDao;
      }
    }
  }
}
