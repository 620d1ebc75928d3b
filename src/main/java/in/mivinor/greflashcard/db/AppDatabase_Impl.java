/*
 * Sets up the Room database for the flashcard data: it defines the SQLite schema for four tables,
 * checks that schema after migrations, sets up change tracking and hands out one lazily built DAO
 * of each kind. Room calls createOpenHelper and createInvalidationTracker while building the
 * database. The open helper's delegate creates or drops the tables, turns foreign keys on at every
 * open and compares each table's real shape with the expected one after a migration. The DAO
 * getters cache their instances in volatile fields and use this object as the shared lock.
 * clearAllTables empties every table in one transaction, then checkpoints and vacuums the file.
 */
package in.mivinor.greflashcard.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.mivinor.greflashcard.db.dao.GreWordDao;
import in.mivinor.greflashcard.db.dao.GreWordDao_Impl;
import in.mivinor.greflashcard.db.dao.GreWordDefDao;
import in.mivinor.greflashcard.db.dao.GreWordDefDao_Impl;
import in.mivinor.greflashcard.db.dao.GreWordSentenceDao;
import in.mivinor.greflashcard.db.dao.GreWordSentenceDao_Impl;
import in.mivinor.greflashcard.db.dao.GreWordSetDao;
import in.mivinor.greflashcard.db.dao.GreWordSetDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set once by its getter; volatile lets the getter's unlocked
   * first read see a fully built instance that another thread published.
   */
  private volatile GreWordDao _greWordDao;

  private volatile GreWordDefDao _greWordDefDao;

  private volatile GreWordSentenceDao _greWordSentenceDao;

  private volatile GreWordSetDao _greWordSetDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 2, and RoomOpenHelper checks the first hash passed
    // after it against the value that createAllTables stores in room_master_table, so the two
    // literals must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // GreWords is the parent table; its id is a plain INTEGER primary key, and only text, type
        // and image_url may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GreWords` (`id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `text` TEXT, `type` TEXT, `image_url` TEXT, `level` INTEGER NOT NULL, `master_count` INTEGER NOT NULL, `learning_count` INTEGER NOT NULL, `streak` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GreWordsDefinitions` (`id` INTEGER NOT NULL, `gre_word_id` INTEGER NOT NULL, `synonym` INTEGER NOT NULL, `text` TEXT, `level` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`gre_word_id`) REFERENCES `GreWords`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GreWordsSentences` (`id` INTEGER NOT NULL, `gre_word_id` INTEGER NOT NULL, `sentence` TEXT, `level` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`gre_word_id`) REFERENCES `GreWords`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // GreWordSet has no foreign key, so deleting words never touches sets, and word_count is
        // not kept in step by the database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GreWordSet` (`id` INTEGER NOT NULL, `title` TEXT, `image_url` TEXT, `word_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed id, so running creation again
        // overwrites the hash instead of failing on the primary key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '721fb433d5ab7e1f9a5755ef5647d907')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here, so the stored hash survives until createAllTables
        // replaces it.
        _db.execSQL("DROP TABLE IF EXISTS `GreWords`");
        _db.execSQL("DROP TABLE IF EXISTS `GreWordsDefinitions`");
        _db.execSQL("DROP TABLE IF EXISTS `GreWordsSentences`");
        _db.execSQL("DROP TABLE IF EXISTS `GreWordSet`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The callback list can be null, in which case no user callbacks run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the callbacks run, so code they trigger already sees the
        // opened database.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // This prepares the invalidation tracker on the open connection so that observers of the
        // four tables can be notified after writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Any FTS sync triggers are removed before migrations run; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, the expected TableInfo is compared with what TableInfo.read finds on disk.
      // Any difference in column names, types, nullability, primary key position or foreign keys
      // throws IllegalStateException showing both shapes. For example,
      // Column("id","INTEGER",true,1) means not null and first key column, while 0 means the
      // column is not in the key.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGreWords = new HashMap<String, TableInfo.Column>(9);
        _columnsGreWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGreWords.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsGreWords.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsGreWords.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsGreWords.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsGreWords.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        _columnsGreWords.put("master_count", new TableInfo.Column("master_count", "INTEGER", true, 0));
        _columnsGreWords.put("learning_count", new TableInfo.Column("learning_count", "INTEGER", true, 0));
        _columnsGreWords.put("streak", new TableInfo.Column("streak", "INTEGER", true, 0));
        // Both sets are empty because GreWords has no foreign keys or indices, and the table read
        // from disk must also report none for the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGreWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGreWords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGreWords = new TableInfo("GreWords", _columnsGreWords, _foreignKeysGreWords, _indicesGreWords);
        final TableInfo _existingGreWords = TableInfo.read(_db, "GreWords");
        if (!_infoGreWords.equals(_existingGreWords)) {
          throw new IllegalStateException("Migration didn't properly handle GreWords(in.mivinor.greflashcard.db.entities.GreWords).\n"
                  + " Expected:\n" + _infoGreWords + "\n"
                  + " Found:\n" + _existingGreWords);
        }
        final HashMap<String, TableInfo.Column> _columnsGreWordsDefinitions = new HashMap<String, TableInfo.Column>(5);
        _columnsGreWordsDefinitions.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGreWordsDefinitions.put("gre_word_id", new TableInfo.Column("gre_word_id", "INTEGER", true, 0));
        _columnsGreWordsDefinitions.put("synonym", new TableInfo.Column("synonym", "INTEGER", true, 0));
        _columnsGreWordsDefinitions.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsGreWordsDefinitions.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGreWordsDefinitions = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments give the referenced table, the delete rule, the update rule, the local
        // columns and the referenced columns, matching the clause in the CREATE statement for this
        // table.
        _foreignKeysGreWordsDefinitions.add(new TableInfo.ForeignKey("GreWords", "CASCADE", "NO ACTION",Arrays.asList("gre_word_id"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesGreWordsDefinitions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGreWordsDefinitions = new TableInfo("GreWordsDefinitions", _columnsGreWordsDefinitions, _foreignKeysGreWordsDefinitions, _indicesGreWordsDefinitions);
        final TableInfo _existingGreWordsDefinitions = TableInfo.read(_db, "GreWordsDefinitions");
        if (!_infoGreWordsDefinitions.equals(_existingGreWordsDefinitions)) {
          throw new IllegalStateException("Migration didn't properly handle GreWordsDefinitions(in.mivinor.greflashcard.db.entities.GreWordsDefinitions).\n"
                  + " Expected:\n" + _infoGreWordsDefinitions + "\n"
                  + " Found:\n" + _existingGreWordsDefinitions);
        }
        final HashMap<String, TableInfo.Column> _columnsGreWordsSentences = new HashMap<String, TableInfo.Column>(4);
        _columnsGreWordsSentences.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGreWordsSentences.put("gre_word_id", new TableInfo.Column("gre_word_id", "INTEGER", true, 0));
        _columnsGreWordsSentences.put("sentence", new TableInfo.Column("sentence", "TEXT", false, 0));
        _columnsGreWordsSentences.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGreWordsSentences = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGreWordsSentences.add(new TableInfo.ForeignKey("GreWords", "CASCADE", "NO ACTION",Arrays.asList("gre_word_id"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesGreWordsSentences = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGreWordsSentences = new TableInfo("GreWordsSentences", _columnsGreWordsSentences, _foreignKeysGreWordsSentences, _indicesGreWordsSentences);
        final TableInfo _existingGreWordsSentences = TableInfo.read(_db, "GreWordsSentences");
        if (!_infoGreWordsSentences.equals(_existingGreWordsSentences)) {
          throw new IllegalStateException("Migration didn't properly handle GreWordsSentences(in.mivinor.greflashcard.db.entities.GreWordsSentences).\n"
                  + " Expected:\n" + _infoGreWordsSentences + "\n"
                  + " Found:\n" + _existingGreWordsSentences);
        }
        final HashMap<String, TableInfo.Column> _columnsGreWordSet = new HashMap<String, TableInfo.Column>(4);
        _columnsGreWordSet.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGreWordSet.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsGreWordSet.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsGreWordSet.put("word_count", new TableInfo.Column("word_count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGreWordSet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGreWordSet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGreWordSet = new TableInfo("GreWordSet", _columnsGreWordSet, _foreignKeysGreWordSet, _indicesGreWordSet);
        final TableInfo _existingGreWordSet = TableInfo.read(_db, "GreWordSet");
        if (!_infoGreWordSet.equals(_existingGreWordSet)) {
          throw new IllegalStateException("Migration didn't properly handle GreWordSet(in.mivinor.greflashcard.db.entities.GreWordSet).\n"
                  + " Expected:\n" + _infoGreWordSet + "\n"
                  + " Found:\n" + _existingGreWordSet);
        }
      }
    }, "721fb433d5ab7e1f9a5755ef5647d907", "f0c9de11694128fe286ee4eec20a63fb");
    // The helper configuration takes the database name and the callback above; the factory from
    // Room's configuration decides how the file is actually opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views; only the four listed
    // tables can be observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GreWords","GreWordsDefinitions","GreWordsSentences","GreWordSet");
  }

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, unless the database was built to allow
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Parent rows are deleted first; while foreign keys are on, this cascades into definitions
      // and sentences, and the next two deletes clear whatever is left.
      _db.execSQL("DELETE FROM `GreWords`");
      _db.execSQL("DELETE FROM `GreWordsDefinitions`");
      _db.execSQL("DELETE FROM `GreWordsSentences`");
      _db.execSQL("DELETE FROM `GreWordSet`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so a failed delete rolls back, and foreign keys are turned
      // back on even after an error.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint copies logged pages into the main file before VACUUM; the returned
      // cursor is closed at once because its rows are not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked check serves the common case, and the second check under
   * the lock ensures that racing threads share one instance. The other three getters follow the
   * same pattern.
   */
  @Override
  public GreWordDao greWordDao() {
    if (_greWordDao != null) {
      return _greWordDao;
    } else {
      synchronized(this) {
        if(_greWordDao == null) {
          _greWordDao = new GreWordDao_Impl(this);
        }
        return _greWordDao;
      }
    }
  }

  @Override
  public GreWordDefDao greDefinitionDao() {
    if (_greWordDefDao != null) {
      return _greWordDefDao;
    } else {
      synchronized(this) {
        if(_greWordDefDao == null) {
          _greWordDefDao = new GreWordDefDao_Impl(this);
        }
        return _greWordDefDao;
      }
    }
  }

  @Override
  public GreWordSentenceDao greSentenceDao() {
    if (_greWordSentenceDao != null) {
      return _greWordSentenceDao;
    } else {
      synchronized(this) {
        if(_greWordSentenceDao == null) {
          _greWordSentenceDao = new GreWordSentenceDao_Impl(this);
        }
        return _greWordSentenceDao;
      }
    }
  }

  @Override
  public GreWordSetDao greWordSetDao() {
    if (_greWordSetDao != null) {
      return _greWordSetDao;
    } else {
      synchronized(this) {
        if(_greWordSetDao == null) {
          _greWordSetDao = new GreWordSetDao_Impl(this);
        }
        return _greWordSetDao;
      }
    }
  }
}
