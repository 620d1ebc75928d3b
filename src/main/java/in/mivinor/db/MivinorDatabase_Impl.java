/*
 * Wires Room to a SQLite database holding one trendingYocketers table. createOpenHelper gives
 * SQLite a RoomOpenHelper whose delegate creates the table and the master hash row on first open
 * and drops the table when asked. After migrations it checks that the live table matches the
 * expected columns, and it runs any registered callbacks. The invalidation tracker watches the
 * same table, clearAllTables empties it, and trendingYocketerDao lazily builds one shared DAO.
 */
package in.mivinor.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.mivinor.discussions.db.dao.TrendingYocketersDao;
import in.mivinor.discussions.db.dao.TrendingYocketersDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for the single trendingYocketers table, at schema version 1.
 */
public final class MivinorDatabase_Impl extends MivinorDatabase {
  /**
   * volatile so the unlocked read in trendingYocketerDao sees a fully built DAO published by
   * another thread.
   */
  private volatile TrendingYocketersDao _trendingYocketersDao;
  
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The two strings after the delegate are the current
    // and legacy identity hashes, which RoomOpenHelper compares with the stored hash when opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the autoincrement key; every other column is NOT NULL text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trendingYocketers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userId` TEXT NOT NULL, `postsNumber` TEXT NOT NULL, `name` TEXT NOT NULL, `nickname` TEXT NOT NULL, `profile_picture_url` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id even if table creation runs
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7eaf0e1a72b1aee792eb0496a238b3a4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `trendingYocketers`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks are registered, so it is checked before looping.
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
        // mDatabase is set before the tracker and the registered callbacks run, so they can use
        // the open database.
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
        // Removes Room's FTS sync triggers before any migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type, notNull and primary-key position. id is nullable at
        // key position 1, and the rest are NOT NULL and outside the key.
        final HashMap<String, TableInfo.Column> _columnsTrendingYocketers = new HashMap<String, TableInfo.Column>(6);
        _columnsTrendingYocketers.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTrendingYocketers.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsTrendingYocketers.put("postsNumber", new TableInfo.Column("postsNumber", "TEXT", true, 0));
        _columnsTrendingYocketers.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsTrendingYocketers.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0));
        _columnsTrendingYocketers.put("profile_picture_url", new TableInfo.Column("profile_picture_url", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrendingYocketers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrendingYocketers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrendingYocketers = new TableInfo("trendingYocketers", _columnsTrendingYocketers, _foreignKeysTrendingYocketers, _indicesTrendingYocketers);
        final TableInfo _existingTrendingYocketers = TableInfo.read(_db, "trendingYocketers");
        // Any difference in columns, foreign keys or indices fails the open, with both the
        // expected and found schemas in the message.
        if (! _infoTrendingYocketers.equals(_existingTrendingYocketers)) {
          throw new IllegalStateException("Migration didn't properly handle trendingYocketers(in.mivinor.discussions.db.entities.TrendingYocketer).\n"
                  + " Expected:\n" + _infoTrendingYocketers + "\n"
                  + " Found:\n" + _existingTrendingYocketers);
        }
      }
    }, "7eaf0e1a72b1aee792eb0496a238b3a4", "66bd55c40cbfd7a7060e40802041f3c2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The maps are empty because there are no FTS shadow tables or views; only trendingYocketers
    // is observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "trendingYocketers");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `trendingYocketers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, writing the WAL back into the main file.
      // VACUUM then compacts the file, but only when no enclosing transaction is open, because
      // SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TrendingYocketersDao trendingYocketerDao() {
    // The fast path skips locking once the DAO exists. The second null check inside the lock stops
    // two threads from building two instances.
    if (_trendingYocketersDao != null) {
      return _trendingYocketersDao;
    } else {
      synchronized(this) {
        if(_trendingYocketersDao == null) {
          _trendingYocketersDao = new TrendingYocketersDao_Impl(this);
        }
        return _trendingYocketersDao;
      }
    }
  }
}
