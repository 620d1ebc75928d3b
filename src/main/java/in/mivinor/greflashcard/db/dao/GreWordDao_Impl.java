/*
 * Implements the word DAO on a RoomDatabase. Writes use adapters or a shared statement built once
 * in the constructor, and each write runs in its own transaction that commits only if every row
 * succeeds. Reads bind their arguments to an acquired RoomSQLiteQuery and run it through
 * DBUtil.query. Each cursor row is copied field by field into a new GreWords, and the cursor and
 * query are released in finally. The two streak-list queries build their SQL on each call, because
 * the number of placeholders depends on the array passed in.
 */
package in.mivinor.greflashcard.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.mivinor.greflashcard.db.entities.GreWords;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GreWordDao_Impl implements GreWordDao {
  /**
   * Every method uses this database for transactions and queries, and each adapter below is bound
   * to it.
   */
  private final RoomDatabase __db;

  /**
   * Holds one insert statement for GreWords, reused by every insert call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGreWords;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGreWords;

  /**
   * Matches rows by id and rewrites all nine columns.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGreWords;

  /**
   * A single DELETE-by-level statement shared between deleteAll calls; it is acquired and released
   * around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GreWordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGreWords = new EntityInsertionAdapter<GreWords>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: an incoming row whose id matches an existing row replaces that row
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `GreWords`(`id`,`user_id`,`text`,`type`,`image_url`,`level`,`master_count`,`learning_count`,`streak`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWords value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.userId);
        // The three string fields are bound as SQL NULL when null, rather than passed to
        // bindString.
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.type);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imageUrl);
        }
        // The int fields are widened to long for bindLong; there is no null case for them.
        stmt.bindLong(6, value.level);
        stmt.bindLong(7, value.masterCount);
        stmt.bindLong(8, value.learningCount);
        stmt.bindLong(9, value.streak);
      }
    };
    this.__deletionAdapterOfGreWords = new EntityDeletionOrUpdateAdapter<GreWords>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so the other fields of the passed object have no effect on which row
        // is deleted.
        return "DELETE FROM `GreWords` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWords value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfGreWords = new EntityDeletionOrUpdateAdapter<GreWords>(__db) {
      @Override
      public String createQuery() {
        // If the update would break a uniqueness constraint, OR REPLACE drops the conflicting row
        // first and lets the update proceed.
        return "UPDATE OR REPLACE `GreWords` SET `id` = ?,`user_id` = ?,`text` = ?,`type` = ?,`image_url` = ?,`level` = ?,`master_count` = ?,`learning_count` = ?,`streak` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWords value) {
        // id is bound twice: position 1 sets the id column and position 10 is the WHERE key. Both
        // come from value.id, so the row keeps its id.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.userId);
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.type);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imageUrl);
        }
        stmt.bindLong(6, value.level);
        stmt.bindLong(7, value.masterCount);
        stmt.bindLong(8, value.learningCount);
        stmt.bindLong(9, value.streak);
        stmt.bindLong(10, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is the level, bound by deleteAll at position 1.
        final String _query = "DELETE FROM GreWords WHERE level=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<GreWords> greWords) {
    // Checked before opening a transaction, so a disallowed call fails before the database is
    // touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one transaction. If any row throws, setTransactionSuccessful
      // is skipped, and endTransaction rolls back the rows already written.
      __insertionAdapterOfGreWords.insert(greWords);
      // Only marks the transaction as committable; the commit itself happens in endTransaction.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws, so the transaction is always closed, committing or rolling
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(GreWords greWords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting an object whose id has no row ends
      // quietly with nothing removed.
      __deletionAdapterOfGreWords.handle(greWords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GreWords greWords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A word with no matching id updates nothing and raises no error.
      __updateAdapterOfGreWords.handle(greWords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<GreWords> greWords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is updated in turn inside the same transaction, so a failure on any element
      // undoes the earlier ones.
      __updateAdapterOfGreWords.handleMultiple(greWords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(int level) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction opens and has its level bound here.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, level);
    __db.beginTransaction();
    try {
      // Runs the DELETE; the returned count of removed rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, in finally, so the statement is handed back even when the
      // delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GreWords> getAllGreWordsForUser(int userId) {
    final String _sql = "SELECT * FROM GreWords WHERE user_id=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // Runs the query immediately; the cursor must be closed, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the row loop. getColumnIndexOrThrow
      // throws if a column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfMasterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "master_count");
      final int _cursorIndexOfLearningCount = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_count");
      final int _cursorIndexOfStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "streak");
      // Pre-sized to the cursor's row count. With no matching rows the method returns an empty
      // list, never null.
      final List<GreWords> _result = new ArrayList<GreWords>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GreWords _item;
        _item = new GreWords();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        // getString gives null for a NULL column, so text, type and imageUrl may be null on the
        // returned objects.
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _item.masterCount = _cursor.getInt(_cursorIndexOfMasterCount);
        _item.learningCount = _cursor.getInt(_cursorIndexOfLearningCount);
        _item.streak = _cursor.getInt(_cursorIndexOfStreak);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GreWords> getShownWordsByLevel(int levelId, int userId) {
    // Excludes streak 0 and sorts alphabetically by text.
    final String _sql = "SELECT * FROM GreWords WHERE level=? AND user_id=? AND streak!=0 ORDER BY text";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, levelId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfMasterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "master_count");
      final int _cursorIndexOfLearningCount = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_count");
      final int _cursorIndexOfStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "streak");
      final List<GreWords> _result = new ArrayList<GreWords>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GreWords _item;
        _item = new GreWords();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _item.masterCount = _cursor.getInt(_cursorIndexOfMasterCount);
        _item.learningCount = _cursor.getInt(_cursorIndexOfLearningCount);
        _item.streak = _cursor.getInt(_cursorIndexOfStreak);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getNewWordsCount(int levelId, int userId) {
    final String _sql = "SELECT COUNT(*) FROM GreWords WHERE level=? AND user_id=? AND  streak=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, levelId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row. The else branch returns 0 only if the cursor comes back with no
      // row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getLearningWordsCount(int levelId, int userId, int[] streaks) {
    // The SQL is assembled at runtime because IN needs one placeholder per streak value. For
    // example, streaks {1,2,3} give "IN(?,?,?)" and _argCount 5, with levelId at 1, userId at 2
    // and the streaks at 3, 4 and 5.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM GreWords WHERE level=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND user_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND  streak IN(");
    // streaks must not be null, since reading .length would throw.
    final int _inputSize = streaks.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, levelId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    // _argIndex starts at 3 and advances once per element, matching the placeholders appended for
    // streaks.
    for (int _item : streaks) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GreWords> getLearningWords(int levelId, int userId, int[] streaks) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM GreWords WHERE level=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND user_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND streak IN(");
    final int _inputSize = streaks.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The limit is fixed at 12. The cheapest words come first; for example, rows with sums 0, 0
    // and 3 return both zero-sum rows first in random order, then the 3.
    _stringBuilder.append(") ORDER BY master_count+learning_count, RANDOM() LIMIT 12 ");
    final String _sql = _stringBuilder.toString();
    // Two fixed arguments plus one for each streak, the same count used to size the query.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, levelId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    for (int _item : streaks) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfMasterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "master_count");
      final int _cursorIndexOfLearningCount = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_count");
      final int _cursorIndexOfStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "streak");
      final List<GreWords> _result = new ArrayList<GreWords>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GreWords _item_1;
        _item_1 = new GreWords();
        _item_1.id = _cursor.getInt(_cursorIndexOfId);
        _item_1.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item_1.text = _cursor.getString(_cursorIndexOfText);
        _item_1.type = _cursor.getString(_cursorIndexOfType);
        _item_1.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item_1.level = _cursor.getInt(_cursorIndexOfLevel);
        _item_1.masterCount = _cursor.getInt(_cursorIndexOfMasterCount);
        _item_1.learningCount = _cursor.getInt(_cursorIndexOfLearningCount);
        _item_1.streak = _cursor.getInt(_cursorIndexOfStreak);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GreWords> getWordsByAlgo(int levelId, int userId, int cardCount) {
    // LIMIT is bound as a parameter. In SQLite a negative LIMIT means no limit, so a negative
    // cardCount returns every matching row.
    final String _sql = "SELECT * FROM GreWords WHERE level=? AND user_id=?  ORDER BY master_count+learning_count, RANDOM() LIMIT ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, levelId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    // cardCount fills the third placeholder, the LIMIT.
    _statement.bindLong(_argIndex, cardCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfMasterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "master_count");
      final int _cursorIndexOfLearningCount = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_count");
      final int _cursorIndexOfStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "streak");
      final List<GreWords> _result = new ArrayList<GreWords>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GreWords _item;
        _item = new GreWords();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _item.masterCount = _cursor.getInt(_cursorIndexOfMasterCount);
        _item.learningCount = _cursor.getInt(_cursorIndexOfLearningCount);
        _item.streak = _cursor.getInt(_cursorIndexOfStreak);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GreWords getWordById(int id) {
    final String _sql = "SELECT * FROM GreWords WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfMasterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "master_count");
      final int _cursorIndexOfLearningCount = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_count");
      final int _cursorIndexOfStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "streak");
      final GreWords _result;
      // Only the first row is read; any further rows in the result are ignored.
      if(_cursor.moveToFirst()) {
        _result = new GreWords();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.userId = _cursor.getInt(_cursorIndexOfUserId);
        _result.text = _cursor.getString(_cursorIndexOfText);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.level = _cursor.getInt(_cursorIndexOfLevel);
        _result.masterCount = _cursor.getInt(_cursorIndexOfMasterCount);
        _result.learningCount = _cursor.getInt(_cursorIndexOfLearningCount);
        _result.streak = _cursor.getInt(_cursorIndexOfStreak);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
