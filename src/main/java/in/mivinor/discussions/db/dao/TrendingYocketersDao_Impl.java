/*
 * Stores, clears and reads rows of the trendingYocketers table through Room. The constructor
 * builds two objects once: an insertion adapter that binds a TrendingYocketer to six placeholders,
 * and a shared DELETE statement that is reused between calls. insert and
 * deleteAllTrendingYocketers each run inside their own transaction. getAllTrendingYocketers walks
 * a cursor and rebuilds one TrendingYocketer per row. Each method first calls
 * assertNotSuspendingTransaction before it touches the database.
 */
package in.mivinor.discussions.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.mivinor.discussions.db.entities.TrendingYocketer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TrendingYocketersDao_Impl implements TrendingYocketersDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrendingYocketer> __insertionAdapterOfTrendingYocketer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTrendingYocketers;

  public TrendingYocketersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that conflicts with an existing one on a key overwrite that
    // row instead of failing the insert.
    this.__insertionAdapterOfTrendingYocketer = new EntityInsertionAdapter<TrendingYocketer>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `trendingYocketers`(`id`,`userId`,`postsNumber`,`name`,`nickname`,`profile_picture_url`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrendingYocketer value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getPostsNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPostsNumber());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickname());
        }
        if (value.getProfilePic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProfilePic());
        }
      }
    };
    // The SharedSQLiteStatement is compiled once and then lent out through acquire and release, so
    // repeated clears reuse one prepared statement.
    this.__preparedStmtOfDeleteAllTrendingYocketers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from trendingYocketers";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<TrendingYocketer> trendingYocketers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction. If any row throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back every row of this call. An empty list commits
      // nothing.
      __insertionAdapterOfTrendingYocketer.insert(trendingYocketers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllTrendingYocketers() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released in the finally block
    // after endTransaction, so it goes back to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTrendingYocketers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTrendingYocketers.release(_stmt);
    }
  }

  @Override
  public List<TrendingYocketer> getAllTrendingYocketers() {
    final String _sql = "SELECT * from trendingYocketers";
    // The query has zero bind arguments, since it selects every row without a filter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before the loop. A column missing from the
      // table throws here rather than while rows are read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPostsNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "postsNumber");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_picture_url");
      // The list is presized to the cursor's row count, so an empty table returns an empty list,
      // never null.
      final List<TrendingYocketer> _result = new ArrayList<TrendingYocketer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrendingYocketer _item;
        final Long _tmpId;
        // The isNull check keeps a NULL id as a null Long instead of reading it as a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpUserId;
        // getString yields null for a NULL column, so the String fields need no separate null
        // check.
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpPostsNumber;
        _tmpPostsNumber = _cursor.getString(_cursorIndexOfPostsNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final String _tmpProfilePic;
        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        _item = new TrendingYocketer(_tmpId,_tmpUserId,_tmpPostsNumber,_tmpName,_tmpNickname,_tmpProfilePic);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
