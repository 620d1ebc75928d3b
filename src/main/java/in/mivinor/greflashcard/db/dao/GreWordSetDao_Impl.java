/*
 * Persists and lists GreWordSet rows (id, title, image_url, word_count) for GreWordSetDao, over a
 * RoomDatabase passed in by the caller. The constructor prepares three adapters on that database:
 * one for insert, one for delete by id and one for update by id. Each write method runs one of
 * them in a transaction that commits only if no exception escapes. getAllSets maps every row of
 * the table to a new GreWordSet, then closes its cursor and releases its query in finally.
 */
package in.mivinor.greflashcard.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.mivinor.greflashcard.db.entities.GreWordSet;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GreWordSetDao_Impl implements GreWordSetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGreWordSet;

  // Deletes by primary key only; title, image_url and word_count play no part in choosing which
  // row goes.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGreWordSet;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGreWordSet;

  public GreWordSetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGreWordSet = new EntityInsertionAdapter<GreWordSet>(__db) {
      @Override
      public String createQuery() {
        // An existing id is overwritten rather than rejected; the bind indexes follow the column
        // order 1 id, 2 title, 3 image_url, 4 word_count.
        return "INSERT OR REPLACE INTO `GreWordSet`(`id`,`title`,`image_url`,`word_count`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWordSet value) {
        stmt.bindLong(1, value.id);
        // A null title or image URL is stored as SQL NULL, so bindString only receives non-null
        // strings.
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.imageUrl);
        }
        stmt.bindLong(4, value.wordCount);
      }
    };
    this.__deletionAdapterOfGreWordSet = new EntityDeletionOrUpdateAdapter<GreWordSet>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GreWordSet` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWordSet value) {
        // The id is the only placeholder.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfGreWordSet = new EntityDeletionOrUpdateAdapter<GreWordSet>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `GreWordSet` SET `id` = ?,`title` = ?,`image_url` = ?,`word_count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreWordSet value) {
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.imageUrl);
        }
        stmt.bindLong(4, value.wordCount);
        // The WHERE id gets the same id as the SET, so the key is unchanged; a set whose id is not
        // stored updates nothing.
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public void insert(List<GreWordSet> greWordSetList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list commits as one unit: if any row fails, the transaction is never marked successful
      // and endTransaction rolls all of it back.
      __insertionAdapterOfGreWordSet.insert(greWordSetList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(GreWordSet set) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The delete runs for this one set; a set that is already gone deletes nothing, and the
      // transaction still commits.
      __deletionAdapterOfGreWordSet.handle(set);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GreWordSet greWordSet) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rewrites the stored row with this set's fields, located by its id.
      __updateAdapterOfGreWordSet.handle(greWordSet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GreWordSet> getAllSets() {
    final String _sql = "SELECT * FROM GreWordSet";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "word_count");
      // Sized from the row count; an empty table gives an empty list.
      final List<GreWordSet> _result = new ArrayList<GreWordSet>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GreWordSet _item;
        _item = new GreWordSet();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // A NULL title or image URL column reads back as null.
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
