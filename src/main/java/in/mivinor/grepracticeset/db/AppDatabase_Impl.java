/*
 * Builds the SQLite open helper for the GreUserAnswers table and hands out its DAO.
 * createOpenHelper wraps a RoomOpenHelper whose delegate creates, drops and checks the table and
 * forwards create and open events to registered callbacks. createInvalidationTracker watches the
 * table so observed queries rerun after writes. greUserAnswers lazily makes one
 * GreUserAnswersDao_Impl bound to this database, and clearAllTables empties the table inside a
 * transaction.
 */
package in.mivinor.grepracticeset.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.mivinor.grepracticeset.db.dao.GreUserAnswersDao;
import in.mivinor.grepracticeset.db.dao.GreUserAnswersDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for the single GreUserAnswers table, at schema version 1.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Set once by greUserAnswers; volatile so a thread that reads it outside the lock sees a fully
   * built DAO.
   */
  private volatile GreUserAnswersDao _greUserAnswersDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list and NOT NULL flags must match what validateMigration expects, or opening
        // after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GreUserAnswers` (`user_answer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `totalQuestion` INTEGER NOT NULL, `unanswered` INTEGER NOT NULL, `reviewMode` INTEGER NOT NULL, `average_time` REAL NOT NULL, `setId` INTEGER NOT NULL, `correctAnswer` INTEGER NOT NULL, `answered` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash matches the first string passed to RoomOpenHelper below; RoomOpenHelper checks
        // the stored row against it whenever the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e5cec04172b2d220124056d7f73a14e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `GreUserAnswers`");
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
        // mDatabase and the invalidation tracker are set before the user callbacks run, so a
        // callback's query already sees an open, tracked database.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of the table: eight columns, user_answer_id as the only primary-key
        // column (position 1), no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsGreUserAnswers = new HashMap<String, TableInfo.Column>(8);
        _columnsGreUserAnswers.put("user_answer_id", new TableInfo.Column("user_answer_id", "INTEGER", true, 1));
        _columnsGreUserAnswers.put("totalQuestion", new TableInfo.Column("totalQuestion", "INTEGER", true, 0));
        _columnsGreUserAnswers.put("unanswered", new TableInfo.Column("unanswered", "INTEGER", true, 0));
        _columnsGreUserAnswers.put("reviewMode", new TableInfo.Column("reviewMode", "INTEGER", true, 0));
        _columnsGreUserAnswers.put("average_time", new TableInfo.Column("average_time", "REAL", true, 0));
        _columnsGreUserAnswers.put("setId", new TableInfo.Column("setId", "INTEGER", true, 0));
        _columnsGreUserAnswers.put("correctAnswer", new TableInfo.Column("correctAnswer", "INTEGER", true, 0));
        _columnsGreUserAnswers.put("answered", new TableInfo.Column("answered", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGreUserAnswers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGreUserAnswers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGreUserAnswers = new TableInfo("GreUserAnswers", _columnsGreUserAnswers, _foreignKeysGreUserAnswers, _indicesGreUserAnswers);
        // Reads the table as it is on disk after migration; TableInfo.equals compares the two, and
        // a mismatch throws with both shapes printed.
        final TableInfo _existingGreUserAnswers = TableInfo.read(_db, "GreUserAnswers");
        if (! _infoGreUserAnswers.equals(_existingGreUserAnswers)) {
          throw new IllegalStateException("Migration didn't properly handle GreUserAnswers(in.mivinor.grepracticeset.db.entities.GreUserAnswers).\n"
                  + " Expected:\n" + _infoGreUserAnswers + "\n"
                  + " Found:\n" + _existingGreUserAnswers);
        }
      }
    }, "4e5cec04172b2d220124056d7f73a14e", "0a03fbcdfca94678d1a14e9f90478fb4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text-search shadow tables and no views, so only writes to GreUserAnswers invalidate
    // observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GreUserAnswers");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread. Deleting inside a transaction makes the clear
    // all-or-nothing.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GreUserAnswers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The finally block runs even when the delete fails: a full WAL checkpoint is forced, and
      // VACUUM runs only outside a transaction because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GreUserAnswersDao greUserAnswers() {
    // Double-checked locking: the unlocked read serves later calls, and the second check inside
    // the lock keeps two threads from each building a DAO.
    if (_greUserAnswersDao != null) {
      return _greUserAnswersDao;
    } else {
      synchronized(this) {
        if(_greUserAnswersDao == null) {
          _greUserAnswersDao = new GreUserAnswersDao_Impl(this);
        }
        return _greUserAnswersDao;
      }
    }
  }
}
