/*
 * Stores and loads example-sentence rows of the GreWordsSentences table (id, gre_word_id,
 * sentence, level) for GreWordSentenceDao, over a RoomDatabase passed in by the caller. The
 * constructor prepares an insert adapter, an update adapter matched on id and a shared
 * delete-by-level statement. The methods insert, updateAll and deleteAll each run one of these
 * inside a transaction that commits only when nothing throws. The two reads bind their argument if
 * they have one, map each cursor row to a new GreWordsSentences, and free the cursor and query in
 * finally.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import in.mivinor.greflashcard.db.entities.GreWordsSentences;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GreWordSentenceDao_Impl implements GreWordSentenceDao {
  private final RoomDatabase __db;

  // Its INSERT OR REPLACE means an incoming sentence with an existing id replaces the stored row.
  private final EntityInsertionAdapter __insertionAdapterOfGreWordsSentences;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGreWordsSentences;

  // Reused by deleteAll, so acquire and release must pair on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GreWordSentenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGreWordsSentences = new EntityInsertionAdapter<GreWordsSentences>(__db) {
      @Override
      public String createQuery() {
        // The bind indexes follow this column order: 1 id, 2 gre_word_id, 3 sentence, 4 level.
        return "INSERT OR REPLACE INTO `GreWordsSentences`(`id`,`gre_word_id`,`sentence`,`level`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWordsSentences value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.greWordId);
        // A null sentence is written as SQL NULL, so bindString only sees non-null text.
        if (value.sentence == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sentence);
        }
        stmt.bindLong(4, value.level);
      }
    };
    this.__updateAdapterOfGreWordsSentences = new EntityDeletionOrUpdateAdapter<GreWordsSentences>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all four columns of the row found by id; on a uniqueness clash, OR REPLACE
        // deletes the other row rather than failing.
        return "UPDATE OR REPLACE `GreWordsSentences` SET `id` = ?,`gre_word_id` = ?,`sentence` = ?,`level` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWordsSentences value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.greWordId);
        if (value.sentence == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sentence);
        }
        stmt.bindLong(4, value.level);
        // The WHERE id takes the same id as the SET, so the key stays put and an unknown id
        // updates nothing.
        stmt.bindLong(5, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The level is bound in deleteAll, so one statement covers every level.
        final String _query = "DELETE FROM GreWordsSentences WHERE level=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<GreWordsSentences> sentenceList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // All rows of the list commit together; an exception skips setTransactionSuccessful, and
    // endTransaction then rolls the whole list back.
    try {
      __insertionAdapterOfGreWordsSentences.insert(sentenceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<GreWordsSentences> sentenceList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Issues one UPDATE per element and ignores the returned count, so unmatched ids are not
      // reported.
      __updateAdapterOfGreWordsSentences.handleMultiple(sentenceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(int level) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // Both statements share this line: the level is bound first, and only then does the
    // transaction begin.
    _stmt.bindLong(_argIndex, level);    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits or rolls back first, and then the statement goes back for reuse,
      // even after a failure.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GreWordsSentences> getAllSentences() {
    final String _sql = "SELECT * FROM GreWordsSentences";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGreWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "gre_word_id");
      final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      // Presized to the row count; no rows gives an empty list.
      final List<GreWordsSentences> _result = new ArrayList<GreWordsSentences>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GreWordsSentences _item;
        _item = new GreWordsSentences();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.greWordId = _cursor.getInt(_cursorIndexOfGreWordId);
        // A NULL sentence column comes back as null.
        _item.sentence = _cursor.getString(_cursorIndexOfSentence);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally holds whether the mapping succeeds
      // or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GreWordsSentences> greSentencesById(int id) {
    // Matches on gre_word_id, so the result is every sentence of one word, which may be several or
    // none.
    final String _sql = "SELECT * FROM GreWordsSentences WHERE gre_word_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGreWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "gre_word_id");
      final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final List<GreWordsSentences> _result = new ArrayList<GreWordsSentences>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GreWordsSentences _item;
        _item = new GreWordsSentences();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.greWordId = _cursor.getInt(_cursorIndexOfGreWordId);
        _item.sentence = _cursor.getString(_cursorIndexOfSentence);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
