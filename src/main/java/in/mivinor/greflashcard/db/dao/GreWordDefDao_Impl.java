/*
 * Reads and writes rows of the GreWordsDefinitions table (id, gre_word_id, synonym flag, text,
 * level) through a RoomDatabase handed in by the caller. The constructor builds three reusable
 * write helpers on that database: an insert adapter, an update adapter keyed on id, and a shared
 * delete statement. Each write method runs one of them inside its own transaction, which commits
 * only if no exception escapes. Each read binds its argument, walks a cursor and maps every row to
 * a new GreWordsDefinitions, then closes the cursor and releases the query in finally. The boolean
 * synonym is stored as 1 or 0 and read back with nonzero meaning true.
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

import in.mivinor.greflashcard.db.entities.GreWordsDefinitions;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below are raw types, so passing typed lists and entities to them would
 * otherwise raise unchecked warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GreWordDefDao_Impl implements GreWordDefDao {
  // Shared by every adapter and query; each write method begins and ends its own transaction on
  // it.
  private final RoomDatabase __db;

  // Its INSERT OR REPLACE means a definition whose id already exists overwrites the stored row
  // instead of failing.
  private final EntityInsertionAdapter __insertionAdapterOfGreWordsDefinitions;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGreWordsDefinitions;

  // One compiled DELETE is reused across deleteAll calls, so every use must pair acquire with
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GreWordDefDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGreWordsDefinitions = new EntityInsertionAdapter<GreWordsDefinitions>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order fixes the bind indexes used in bind: 1 id, 2 gre_word_id, 3
        // synonym, 4 text, 5 level.
        return "INSERT OR REPLACE INTO `GreWordsDefinitions`(`id`,`gre_word_id`,`synonym`,`text`,`level`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWordsDefinitions value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.greWordId);
        final int _tmp;
        // The flag is written as a number: true becomes 1 and false becomes 0, and the read
        // methods turn it back into a boolean.
        _tmp = value.synonym ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Null text is stored as SQL NULL, so bindString is only reached with a non-null value.
        if (value.text == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.text);
        }
        stmt.bindLong(5, value.level);
      }
    };
    this.__updateAdapterOfGreWordsDefinitions = new EntityDeletionOrUpdateAdapter<GreWordsDefinitions>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten on the row whose id matches; on a uniqueness
        // clash, OR REPLACE removes the clashing row rather than aborting.
        return "UPDATE OR REPLACE `GreWordsDefinitions` SET `id` = ?,`gre_word_id` = ?,`synonym` = ?,`text` = ?,`level` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWordsDefinitions value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.greWordId);
        final int _tmp;
        _tmp = value.synonym ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.text == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.text);
        }
        stmt.bindLong(5, value.level);
        // The sixth placeholder is the WHERE id, bound to the same id as the first, so the row
        // keeps its key; an id with no stored row changes nothing.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The level is bound per call in deleteAll, so one statement serves every level.
        final String _query = "DELETE FROM GreWordsDefinitions WHERE level=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<GreWordsDefinitions> definitions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the list; an empty list commits nothing.
    try {
      __insertionAdapterOfGreWordsDefinitions.insert(definitions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<GreWordsDefinitions> definitions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per element and discards the affected-row count, so elements whose id
      // matches no row pass silently.
      __updateAdapterOfGreWordsDefinitions.handleMultiple(definitions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(int level) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back in finally after the
    // transaction ends, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // For example, level 3 removes every definition stored at level 3; a level with no rows
    // deletes nothing and still commits.
    _stmt.bindLong(_argIndex, level);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GreWordsDefinitions> getAllDefinitions() {
    final String _sql = "SELECT * FROM GreWordsDefinitions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are resolved once by name before the loop, so a missing column throws
      // here rather than partway through the rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGreWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "gre_word_id");
      final int _cursorIndexOfSynonym = CursorUtil.getColumnIndexOrThrow(_cursor, "synonym");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<GreWordsDefinitions> _result = new ArrayList<GreWordsDefinitions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GreWordsDefinitions _item;
        _item = new GreWordsDefinitions();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.greWordId = _cursor.getInt(_cursorIndexOfGreWordId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynonym);
        // Reverses the bind mapping: 1 gives true, 0 gives false, and any other nonzero value also
        // reads as true.
        _item.synonym = _tmp != 0;
        // A NULL text column comes back as null.
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on exception alike, so the cursor is always closed and the query
      // object handed back before the method returns.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GreWordsDefinitions> getAllDefinitionsByLevel(int level) {
    // Uses the same row mapping as getAllDefinitions, restricted to rows whose level equals the
    // argument.
    final String _sql = "SELECT * FROM GreWordsDefinitions WHERE level=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, level);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGreWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "gre_word_id");
      final int _cursorIndexOfSynonym = CursorUtil.getColumnIndexOrThrow(_cursor, "synonym");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final List<GreWordsDefinitions> _result = new ArrayList<GreWordsDefinitions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GreWordsDefinitions _item;
        _item = new GreWordsDefinitions();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.greWordId = _cursor.getInt(_cursorIndexOfGreWordId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynonym);
        _item.synonym = _tmp != 0;
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GreWordsDefinitions> getDefinitionById(int id) {
    // The filter is on gre_word_id, not the row id, so one word can return several definitions, or
    // an empty list if it has none.
    final String _sql = "SELECT * FROM GreWordsDefinitions WHERE gre_word_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGreWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "gre_word_id");
      final int _cursorIndexOfSynonym = CursorUtil.getColumnIndexOrThrow(_cursor, "synonym");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final List<GreWordsDefinitions> _result = new ArrayList<GreWordsDefinitions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GreWordsDefinitions _item;
        _item = new GreWordsDefinitions();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.greWordId = _cursor.getInt(_cursorIndexOfGreWordId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynonym);
        _item.synonym = _tmp != 0;
        _item.text = _cursor.getString(_cursorIndexOfText);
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
